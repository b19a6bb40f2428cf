/*
 * Drives UTSEarphoneByJs under Robolectric and checks what reaches the JS callback registered
 * before each test. Broadcasts go to the application, and the main looper is then drained, so the
 * plug-in's receivers and media session callbacks have run before any assertion. Each recorded
 * call is read in order, and its first argument is the event object. Audio and Bluetooth values
 * are put on Robolectric's shadows first, so the state query and the Bluetooth event report them.
 * Audio routing and key sending are checked through their effects on AudioManager and through a
 * worker thread finishing.
 */
package uts.sdk.modules.wrsUtsEarphone

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.session.MediaSessionManager
import android.os.Looper
import android.view.KeyEvent
import host.Host
import host.Recorder
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** The earphone plug-in through UTSEarphoneByJs, on the audio and Bluetooth state the host's part sets. */
@RunWith(RobolectricTestRunner::class)
class EarphonePluginTest {
    /**
     * A getter rather than a stored value, so each use reads the application of the test now
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val audio get() = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own plug-in and
     * recorder with nothing left over.
     */
    private val earphone = UTSEarphoneByJs()
    private val events = Recorder("earphone")

    @Before
    fun start() {
        Host.start()
        // The callback is registered once per test, before any listening starts, so every event of
        // the test lands in events.
        earphone.onCallbackByJs(events)
    }

    /**
     * Robolectric queues broadcast delivery on the main looper; idling it runs the receivers now,
     * before the caller reads events.
     */
    private fun broadcast(intent: Intent) {
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The first argument of a recorded callback call, which carries the event fields.
     */
    private fun json(call: List<Any?>) = call[0] as UTSJSONObject

    @Test
    fun headsetEventsReachTheCallbackUntilStopped() {
        earphone.startListenByJs()
        // state 1 and microphone 1 are copied into the event unchanged, which the asserts below
        // check.
        broadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1))
        val plug = json(events.next())
        assertEquals("onEarphone", plug["opt"])
        assertEquals(Intent.ACTION_HEADSET_PLUG, plug["action"])
        assertEquals(1, plug["state"])
        assertEquals(1, plug["microphone"])

        broadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        val noisy = json(events.next())
        assertEquals(AudioManager.ACTION_AUDIO_BECOMING_NOISY, noisy["action"])
        // The noisy broadcast has no extras, so the event has no state at all rather than a
        // default.
        assertNull(noisy["state"])

        // The connection-state broadcast below carries no extras, so the reported value comes from
        // the adapter's HEADSET profile state set here.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED)
        broadcast(Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED))
        assertEquals(BluetoothProfile.STATE_CONNECTED, json(events.next())["profileConnectionState"])

        earphone.stopListenByJs()
        broadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0))
        // After stopping, a plug broadcast must leave nothing recorded.
        assertTrue(events.none())
    }

    @Test
    fun mediaButtonsThroughTheSession() {
        earphone.startKeyListenByJs(_uO())
        val session = earphone.mediaSession!!
        assertTrue(session.isActive)
        // the system's session service hands the button to the session; Robolectric has none, so the host does
        val button = Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK))
        ReflectionHelpers.callInstanceMethod<Any>(session, "dispatchMediaButton",
            ClassParameter.from(MediaSessionManager.RemoteUserInfo::class.java, MediaSessionManager.RemoteUserInfo("com.android.systemui", 1, 1000)),
            ClassParameter.from(Intent::class.java, button))
        // The session's callback runs on the main looper, so it is drained before the key event is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val key = json(events.next())
        assertEquals("onEarphoneKey", key["opt"])
        assertEquals(Intent.ACTION_MEDIA_BUTTON, key["action"])
        assertEquals(KeyEvent.ACTION_DOWN, key["eventAction"])
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, key["keyCode"])

        // An intent with no key event still yields an onEarphoneKey event, but without an action
        // field.
        earphone.callbackOnMediaButtonEventByJs(Intent(Intent.ACTION_MEDIA_BUTTON))
        val bare = json(events.next())
        assertEquals("onEarphoneKey", bare["opt"])
        assertNull(bare["action"])

        earphone.stopKeyListenByJs()
        assertNull(earphone.mediaSession)
        // A second stop, with the session already cleared, must not throw.
        earphone.stopKeyListenByJs()
    }

    @Test
    fun currentStateListsBondedDevices() {
        // SCO is left untouched, so it reads false in the state below.
        audio.isWiredHeadsetOn = true
        audio.isBluetoothA2dpOn = true
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED)
        val buds = device("00:11:22:33:44:55", "Buds", BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET, connected = true)
        val car = device("66:77:88:99:AA:BB", "Car", BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO, connected = false)
        shadowOf(adapter).setBondedDevices(linkedSetOf(buds, car))

        val state = earphone.getCurStateByJs()
        assertEquals(BluetoothProfile.STATE_CONNECTED, state["profileConnectionState"])
        assertEquals(true, state["isWiredHeadsetOn"])
        assertEquals(false, state["isBluetoothScoOn"])
        assertEquals(true, state["isBluetoothA2dpOn"])
        @Suppress("UNCHECKED_CAST")
        val devices = (state["bondedDevices"] as UTSArray<UTSJSONObject>).associateBy { it["address"] }
        assertEquals(2, devices.size)
        val first = devices.getValue("00:11:22:33:44:55")
        assertEquals("Buds", first["name"])
        assertEquals("Buds", first["alias"])
        assertEquals(BluetoothDevice.BOND_BONDED, first["bondState"])
        assertEquals(BluetoothDevice.DEVICE_TYPE_CLASSIC, first["type"])
        assertEquals(true, first["isConnected"])
        val bluetoothClass = first["bluetoothClass"] as UTSJSONObject
        assertEquals(BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET, bluetoothClass["deviceClass"])
        // The major class is the device class masked with 0x1F00: 0x0404 for a wearable headset
        // gives 0x0400, the audio/video major class.
        assertEquals(BluetoothClass.Device.Major.AUDIO_VIDEO, bluetoothClass["majorDeviceClass"])
        // The unconnected bonded device is still listed, with isConnected false.
        assertEquals(false, devices.getValue("66:77:88:99:AA:BB")["isConnected"])
    }

    private fun device(address: String, name: String, deviceClass: Int, connected: Boolean): BluetoothDevice {
        val device = ShadowBluetoothDevice.newInstance(address)
        shadowOf(device).setName(name)
        shadowOf(device).setAlias(name)
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC)
        shadowOf(device).setBluetoothClass(BluetoothClass(deviceClass))
        shadowOf(device).setConnected(connected)
        return device
    }

    @Test
    fun setAudioSwitchesTheSpeaker() {
        val callback = Recorder("setAudio")
        // Output 1 turns the speaker on in communication mode; output 0 below turns it off and
        // returns to normal mode, and each call answers with opt, isSpeakerphoneOn and mode.
        earphone.setAudioByJs(_uO().apply { this["output"] = 1 }, callback)
        assertTrue(audio.isSpeakerphoneOn)
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        val on = callback.next()[0] as UTSJSONObject
        assertEquals(listOf("setAudio", true, AudioManager.MODE_IN_COMMUNICATION), listOf(on["opt"], on["isSpeakerphoneOn"], on["mode"]))
        earphone.setAudioByJs(_uO().apply { this["output"] = 0 }, callback)
        assertFalse(audio.isSpeakerphoneOn)
        assertEquals(AudioManager.MODE_NORMAL, audio.mode)
        assertEquals(false, (callback.next()[0] as UTSJSONObject)["isSpeakerphoneOn"])
    }

    @Test
    fun sendKeyInjectsDownAndUp() {
        // An exception on the worker thread would otherwise be lost, so it is kept here and
        // rethrown on the test thread.
        var failure: Throwable? = null
        // Instrumentation refuses the main thread, so the key goes from another one, as JS calls arrive
        val thread = Thread { try { earphone.sendKeyByJs(_uO().apply { this["keyCode"] = 24 }) } catch (e: Throwable) { failure = e } }
        thread.start()
        // The wait is capped at five seconds; the isAlive check then fails the test if the call
        // has not returned by then.
        thread.join(5000)
        failure?.let { throw it }
        assertFalse(thread.isAlive)
    }
}
