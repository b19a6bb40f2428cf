/*
 * Resolves both callback activities through the package manager under the package's own .wxapi
 * names, checks that each is exported, and then builds and sets each one up with Robolectric.
 */
package com.valnoto.dubSoftPhone.wxapi

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** WeChat opens its callback activities by their manifest names, as exported entries of this package. */
@RunWith(RobolectricTestRunner::class)
class WXCallbackActivitiesTest {
    /**
     * The component is named from the app's package plus .wxapi and the class's simple name, so a
     * manifest entry under any other name fails here; setup() then creates, starts and resumes the
     * activity.
     */
    private fun open(cls: Class<out Activity>): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent().setComponent(ComponentName(app.packageName, "${app.packageName}.wxapi.${cls.simpleName}"))
        // resolveActivity returns null when no manifest entry matches, and the !! then fails the
        // test.
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        assertTrue(info.exported)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    @Test
    fun callbackActivitiesOpen() {
        assertTrue(open(WXEntryActivity::class.java) is WXEntryActivity)
        assertTrue(open(WXPayEntryActivity::class.java) is WXPayEntryActivity)
    }
}
