/*
 * Runs a device module's setDelay through the host's module harness, then replays device boot
 * under Robolectric to check that the stored delay governs when the launcher activity opens.
 * setDelay writes delay and debug into the zz_start preferences. The boot broadcast starts
 * DelayStartService, which waits that many seconds on the main looper, opens PandoraEntry and
 * stops itself. Robolectric does not create started services on its own, so boot builds the
 * service from the recorded start intent.
 */
package top.brasatix.lib

import android.content.Context
import android.content.Intent
import android.os.Looper
import com.alibaba.fastjson.JSONObject
import host.Host
import host.JsRecorder
import io.dcloud.PandoraEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** DeviceModule.setDelay, then the boot broadcast, the delay service and the launcher activity it opens. */
@RunWith(RobolectricTestRunner::class)
class BootDelayTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("zz_start", Context.MODE_PRIVATE)

    private fun setDelay(options: JSONObject): Any {
        val callback = JsRecorder("setDelay")
        Host.module(DeviceModule(), Host.start()).setDelay(options, callback)
        // Returns the value JsRecorder recorded for the module's callback.
        return callback.next()
    }

    @Test
    fun setDelayStoresTheDelay() {
        assertEquals("{\"msg\":\"set success\",\"code\":1}", setDelay(JSONObject().fluentPut("delay", 5).fluentPut("debug", true)).toString())
        assertEquals(5, prefs.getInt("delay", -1))
        assertTrue(prefs.getBoolean("debug", false))

        // Without a delay key the call answers code 0 with a message asking for it.
        val missing = setDelay(JSONObject()) as JSONObject
        assertEquals(0, missing.getIntValue("code"))
        assertEquals("please provide a 'delay' value", missing.getString("msg"))

        // A negative delay is stored as 0, and a call without debug stores false, so each accepted
        // call rewrites both keys.
        setDelay(JSONObject().fluentPut("delay", -3))
        assertEquals(0, prefs.getInt("delay", -1))
        assertFalse(prefs.getBoolean("debug", true))
    }

    /** Android delivers BOOT_COMPLETED to the manifest's receiver, then creates the service it starts. */
    private fun boot(): DelayStartService {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Idling the main looper runs the boot receiver, which is what records the started
        // service.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedService!!
        assertEquals(DelayStartService::class.java.name, started.component!!.className)
        return Robolectric.buildService(DelayStartService::class.java, started).create().get()
    }

    @Test
    fun bootOpensTheLauncherAfterTheDelay() {
        setDelay(JSONObject().fluentPut("delay", 5).fluentPut("debug", true))
        val service = boot()
        // At 4 of the 5 seconds nothing has opened; at 6 the launcher has started and the service
        // has stopped itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertNull(shadowOf(app).nextStartedActivity)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val launcher = shadowOf(app).nextStartedActivity!!
        assertEquals(PandoraEntry::class.java.name, launcher.component!!.className)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // With debug true a toast is shown whose text ends with the launcher class name.
        assertTrue(ShadowToast.shownToastCount() > 0)
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(PandoraEntry::class.java.name))
    }

    @Test
    fun bootWithoutDelayOpensTheLauncherAtOnce() {
        setDelay(JSONObject().fluentPut("delay", 0))
        val service = boot()
        // With delay 0 the launcher is already started when create returns, with no further
        // idling.
        assertEquals(PandoraEntry::class.java.name, shadowOf(app).nextStartedActivity!!.component!!.className)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
