// Stand-in for the uni-app runtime's io.dcloud.uts (not served by any registry): the runtime's Android side.
package io.dcloud.uts

import android.content.Context

object UTSAndroid {
    private var appContext: Context? = null

    /** Handed in by the host when it brings the app up. */
    fun setAppContext(context: Context?) {
        appContext = context
    }

    fun getAppContext(): Context? = appContext
}
