package host

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ProviderInfo
import android.net.ConnectivityManager
import android.net.IpPrefix
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.RouteInfo
import android.net.Uri
import android.provider.DocumentsContract
import app.storage.ScopedStorage
import com.android.externalstorage.ExternalStorageProvider
import android.webkit.MimeTypeMap
import com.taobao.weex.bridge.JSCallback
import io.dcloud.PandoraEntry
import io.dcloud.feature.uniapp.AbsSDKInstance
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import java.net.InetAddress
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The host's part, as the uni-app runtime plays it on Android (Robolectric): it brings the app up,
 * hands the plug-ins the app context and a module its SDK instance on the launcher activity.
 * The start example and the tests share it.
 */
object Host {
    /** The device's shared storage, where the code expects it (create it on this machine for the run). */
    const val STORAGE = "/storage/emulated/0"

    /**
     * Brings the app up with the device state the plug-ins read: shared storage, file types, the
     * documents provider and all-files access still to be given, then the launcher activity.
     */
    fun start(): Activity {
        // This is set before the activity is built, so code that runs during its setup already
        // finds the app context.
        UTSAndroid.setAppContext(RuntimeEnvironment.getApplication())
        ShadowEnvironment.setExternalStorageDirectory(File(STORAGE).toPath())
        ShadowEnvironment.addExternalDir(STORAGE) // creates it
        ShadowEnvironment.setExternalStoragePublicDirectory(File(STORAGE).toPath()) // Download, DCIM and the rest
        // the device's file types, which Robolectric's MimeTypeMap starts without
        val mimeTypes = shadowOf(MimeTypeMap.getSingleton())
        mapOf("txt" to "text/plain", "png" to "image/png", "jpg" to "image/jpeg", "zip" to "application/zip", "bin" to "application/octet-stream")
            .forEach { (extension, type) -> mimeTypes.addExtensionMimeTypeMapping(extension, type) }
        // Android's own documents provider over the shared storage, which Robolectric lacks
        val documents = ProviderInfo().apply {
            packageName = "com.android.externalstorage"
            name = ExternalStorageProvider::class.java.name
            authority = ScopedStorage.EXTERNAL_STORAGE_AUTHORITY
            exported = true
            grantUriPermissions = true
            readPermission = Manifest.permission.MANAGE_DOCUMENTS
            writePermission = Manifest.permission.MANAGE_DOCUMENTS
        }
        // The provider gets the same info the package manager is given below, so its authority
        // matches the one ScopedStorage builds URIs with.
        Robolectric.buildContentProvider(ExternalStorageProvider::class.java).create(documents)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).addOrUpdateProvider(documents)
        // Registered under PROVIDER_INTERFACE, so a query for document providers finds it as it
        // would on a device.
        shadowOf(app.packageManager).addIntentFilterForProvider(ComponentName(documents.packageName, documents.name),
            IntentFilter(DocumentsContract.PROVIDER_INTERFACE))
        // Maps the app's uid to its package, the same uid and package the app-ops mode is keyed
        // on.
        shadowOf(app.packageManager).setPackagesForUid(app.applicationInfo.uid, app.packageName)
        // all-files access is the user's to give on its settings page
        shadowOf(app).denyPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        // With MODE_DEFAULT the permission check decides, and it is denied above;
        // grantAllFilesAccess switches the op to MODE_ALLOWED.
        setAllFilesAccess(AppOpsManager.MODE_DEFAULT)
        // setup() takes the activity through create, start and resume, so the activity returned is
        // already resumed.
        return Robolectric.buildActivity(PandoraEntry::class.java).setup().get()
    }

    /**
     * Plays the screen a module opened for a result (the system picker, a settings page): [user] does what the
     * user does there, then the result goes back through the module, as the runtime forwards it.
     */
    fun answer(activity: Activity, module: UniModule, user: (Intent) -> Intent? = { null }): Intent {
        // Takes the oldest screen started for a result and not yet answered; a second call answers
        // the next one.
        val started = shadowOf(activity).nextStartedActivityForResult ?: throw AssertionError("no screen was opened")
        // The result code is always RESULT_OK; the default [user] answers with no data.
        module.onActivityResult(started.requestCode, Activity.RESULT_OK, user(started.intent))
        // Returns the intent the module opened, so a test can check what it asked for.
        return started.intent
    }

    /**
     * Makes the device's active network the given type and transport on interface [name], with internet, a DNS
     * server and a default route through [gateway].
     */
    fun activateNetwork(type: Int, transport: Int, name: String, dns: String, gateway: String) {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Subtype 0, available and connected, so the shadow reports a usable network of [type].
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(type), info) // Robolectric keys networks by type
        shadowOf(connectivity).setActiveNetworkInfo(info)
        // Read back after the active info is set, so the capabilities and link properties below
        // attach to the network the app sees as active.
        val network = connectivity.activeNetwork!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(transport)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
        val link = LinkProperties()
        link.interfaceName = name
        link.setDnsServers(listOf(InetAddress.getByName(dns)))
        link.addRoute(RouteInfo(IpPrefix("0.0.0.0/0"), InetAddress.getByName(gateway), name, RouteInfo.RTN_UNICAST))
        shadowOf(connectivity).setLinkProperties(network, link)
    }

    /** In the system picker, the user picks the folder it opened at and allows access to it. */
    fun pickInitialFolder(picker: Intent): Intent {
        // Throws if the picker was opened without EXTRA_INITIAL_URI.
        val initial = picker.getParcelableExtra<Uri>(DocumentsContract.EXTRA_INITIAL_URI)!!
        val tree = DocumentsContract.buildTreeDocumentUri(initial.authority, DocumentsContract.getDocumentId(initial))
        // The persistable flag lets the module keep its access after this result, as it can with a
        // real picker.
        return Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
    }

    /** The user allows all-files access on the settings page. */
    fun grantAllFilesAccess() = setAllFilesAccess(AppOpsManager.MODE_ALLOWED)

    private fun setAllFilesAccess(mode: Int) {
        val app = RuntimeEnvironment.getApplication()
        val appOps = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // Keyed on the same uid and package that start() registered.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, mode)
    }

    /** Robolectric's MediaPlayer reads no media: describe the app's tracks (runback is one second long). */
    fun describeMedia() {
        // Every source gets the same info: 1000 ms long and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    /**
     * Gives the module an SDK instance on [activity], as the runtime does before calling it, and
     * returns the same module.
     */
    fun <T : UniModule> module(module: T, activity: Activity): T {
        module.mUniSDKInstance = AbsSDKInstance(activity)
        return module
    }
}

/** A JS function as the runtime hands it in: it prints and keeps each call's arguments. */
class Recorder(private val name: String = "callback") : UTSCallback() {
    /**
     * A blocking queue, because calls may come from another thread and next() waits for them.
     */
    private val calls = LinkedBlockingQueue<List<Any?>>()

    override fun invoke(vararg args: Any?): Any? {
        println("$name <- ${args.joinToString { describe(it) }}")
        calls.add(args.toList())
        return null
    }

    /** The next call's arguments, waiting at most [seconds]. */
    fun next(seconds: Long = 5): List<Any?> =
        calls.poll(seconds, TimeUnit.SECONDS) ?: throw AssertionError("$name: no call within $seconds s")

    /**
     * True when no call comes within [millis]; a call that does come is taken from the queue and
     * lost.
     */
    fun none(millis: Long = 300): Boolean = calls.poll(millis, TimeUnit.MILLISECONDS) == null
}

/** A module's JS callback: it prints and keeps what it gets. */
class JsRecorder(private val name: String = "callback") : JSCallback, UniJSCallback {
    private val calls = LinkedBlockingQueue<Any>()

    override fun invoke(data: Any?) {
        println("$name <- ${describe(data)}")
        // A null argument is kept as "null", because the queue takes no null.
        calls.add(data ?: "null")
    }

    fun next(seconds: Long = 5): Any = calls.poll(seconds, TimeUnit.SECONDS) ?: throw AssertionError("$name: no call within $seconds s")
}

/** Plug-in objects print as their fields, the way JSON would show them to JS. */
fun describe(value: Any?): String = when (value) {
    // These types print through toString; anything else goes through fastjson, the way its fields
    // reach JS as JSON.
    null, is String, is Number, is Boolean, is io.dcloud.uts.UTSJSONObject -> value.toString()
    else -> com.alibaba.fastjson.JSON.toJSONString(value)
}
