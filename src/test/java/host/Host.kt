package host

import android.app.Activity
import com.taobao.weex.bridge.JSCallback
import io.dcloud.PandoraEntry
import io.dcloud.feature.uniapp.AbsSDKInstance
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The host's part, as the uni-app runtime plays it on Android (Robolectric): it brings the app up,
 * hands the plug-ins the app context and a module its SDK instance on the launcher activity.
 * The start example and the tests share it.
 */
object Host {
    fun start(): Activity {
        UTSAndroid.setAppContext(RuntimeEnvironment.getApplication())
        return Robolectric.buildActivity(PandoraEntry::class.java).setup().get()
    }

    /** Robolectric's MediaPlayer reads no media: describe the app's tracks (runback is one second long). */
    fun describeMedia() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    fun <T : UniModule> module(module: T, activity: Activity): T {
        module.mUniSDKInstance = AbsSDKInstance(activity)
        return module
    }
}

/** A JS function as the runtime hands it in: it prints and keeps each call's arguments. */
class Recorder(private val name: String = "callback") : UTSCallback() {
    private val calls = LinkedBlockingQueue<List<Any?>>()

    override fun invoke(vararg args: Any?): Any? {
        println("$name <- ${args.joinToString { describe(it) }}")
        calls.add(args.toList())
        return null
    }

    /** The next call's arguments, waiting at most [seconds]. */
    fun next(seconds: Long = 5): List<Any?> =
        calls.poll(seconds, TimeUnit.SECONDS) ?: throw AssertionError("$name: no call within $seconds s")

    fun none(millis: Long = 300): Boolean = calls.poll(millis, TimeUnit.MILLISECONDS) == null
}

/** A module's JS callback: it prints and keeps what it gets. */
class JsRecorder(private val name: String = "callback") : JSCallback, UniJSCallback {
    private val calls = LinkedBlockingQueue<Any>()

    override fun invoke(data: Any?) {
        println("$name <- $data")
        calls.add(data ?: "null")
    }

    fun next(seconds: Long = 5): Any = calls.poll(seconds, TimeUnit.SECONDS) ?: throw AssertionError("$name: no call within $seconds s")
}

/** Plug-in objects print as their fields, the way JSON would show them to JS. */
fun describe(value: Any?): String = when (value) {
    null, is String, is Number, is Boolean, is io.dcloud.uts.UTSJSONObject -> value.toString()
    else -> com.alibaba.fastjson.JSON.toJSONString(value)
}
