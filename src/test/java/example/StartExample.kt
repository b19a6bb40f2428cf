/*
 * Brings the host app up once and drives each plug-in through its entry points in a single run,
 * printing results instead of asserting them. Sections for UDP, network info, earphone,
 * DeviceModule, DaemonService, FileModule and RTM run in sequence, each announced by a println
 * header. Recorders print the callbacks they receive. Where a later step needs an earlier answer,
 * such as the UDP session or an RTM result, the code takes it with next() or a queue poll first,
 * and that sets the order of the steps.
 */
package example

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.provider.DocumentsContract
import com.alibaba.fastjson.JSONObject
import com.lorletec.app.service.DaemonService
import com.talrabex.uniplugin_file.FileModule
import host.Host
import host.JsRecorder
import host.Recorder
import host.describe
import io.dcloud.uts.UTSAndroid
import org.ar.rtm.ErrorInfo
import org.ar.rtm.ResultCallback
import org.ar.rtm.RtmChannelAttribute
import org.ar.rtm.RtmChannelListener
import org.ar.rtm.RtmChannelMember
import org.ar.rtm.RtmMessage
import org.ar.rtm.internal.RtmClientImpl
import org.ar.rtm.internal.RtmMessageImpl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.brasatix.lib.DeviceModule
import uts.sdk.modules.tsNetTool.UtsNetworkInfoCallbackJSONObject
import uts.sdk.modules.tsNetTool.UtsNetworkUtilByJs
import uts.sdk.modules.tsUdpTool.UtsUdpClientByJs
import uts.sdk.modules.tsUdpTool.UtsUdpClientCallbackJSONObject
import uts.sdk.modules.tsUdpTool.UtsUdpClientConfigJSONObject
import uts.sdk.modules.tsUdpTool.UtsUdpServerByJs
import uts.sdk.modules.tsUdpTool.UtsUdpServerCallbackJSONObject
import uts.sdk.modules.tsUdpTool.UtsUdpServerConfigJSONObject
import uts.sdk.modules.tsUdpTool.UtsUdpServerSendMessageJSONObject
import uts.sdk.modules.tsUdpTool.utsSetUdpPluginLogLevelByJs
import uts.sdk.modules.wrsUtsEarphone.UTSEarphoneByJs
import java.io.File
import java.net.NetworkInterface
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The start: the host's part under Robolectric brings the app up and calls each plug-in's entry once,
 * printing what comes back. Not a test (surefire's default names skip it); the README starts it by name.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val activity = Host.start()
        println("== app up: ${activity.javaClass.name} in ${activity.packageName}")

        println("== UDP: a server and a client exchange one datagram on 127.0.0.1")
        // Logging is raised for the exchange and turned off again at the end of the section.
        utsSetUdpPluginLogLevelByJs("DEBUG")
        val server = UtsUdpServerByJs()
        val serverData = Recorder("server onReceivedData")
        server.initUdpSocketByJs(UtsUdpServerConfigJSONObject().apply {
            // listenLocalPort 0 lets the system pick a free port, and the port actually bound is
            // read back from the session for the client's destPort.
            broadcastType = "unicast"; dataType = "text"; listenLocalPort = 0
        }, UtsUdpServerCallbackJSONObject().apply { onReceivedData = serverData }, Recorder("server init"))
        val serverPort = server.udpSocketSessionByJs()!!.localPort
        val client = UtsUdpClientByJs()
        val clientData = Recorder("client onReceivedData")
        client.initUdpSocketByJs(UtsUdpClientConfigJSONObject().apply {
            broadcastType = "unicast"; dataType = "text"; destAddress = "127.0.0.1"; destPort = serverPort
        }, UtsUdpClientCallbackJSONObject().apply { onReceivedData = clientData }, Recorder("client init"))
        client.sendUdpMessageByJs(UtsUdpServerSendMessageJSONObject().apply { dataType = "text"; data = "hello server" }, Recorder("client send"))
        // The server's first received-data call carries the session as its first argument; its
        // remotePort is where the client listens, so the reply goes there.
        val session = serverData.next()[0] as uts.sdk.modules.tsUdpTool.UtsUdpSocketSession
        server.sendUdpMessageByJs(UtsUdpServerSendMessageJSONObject().apply {
            dataType = "text"; data = "hello client"; destAddress = "127.0.0.1"; destPort = session.remotePort
        }, Recorder("server send"))
        // The client's received data is taken before both sockets are closed.
        clientData.next()
        client.closeUdpSocketByJs()
        server.closeUdpSocketByJs()
        utsSetUdpPluginLogLevelByJs("OFF")

        println("== Network interfaces (the active network on this machine's first interface with an address)")
        // The first non-loopback interface with any address, so the network Host activates names a
        // real interface on this machine; first() throws if there is none.
        val first = NetworkInterface.getNetworkInterfaces().toList().first { !it.isLoopback && it.inetAddresses.hasMoreElements() }
        Host.activateNetwork(ConnectivityManager.TYPE_ETHERNET, NetworkCapabilities.TRANSPORT_ETHERNET, first.name, dns = "192.0.2.53", gateway = "192.0.2.1")
        UtsNetworkUtilByJs().getNetworkInterfaceInfoListByJs(UtsNetworkInfoCallbackJSONObject().apply {
            onNetworkInfo = Recorder("onNetworkInfo")
        })

        println("== Earphone state")
        println("getCurStateByJs -> " + describe(UTSEarphoneByJs().getCurStateByJs()))

        println("== DeviceModule.setDelay")
        Host.module(DeviceModule(), activity).setDelay(JSONObject().fluentPut("delay", 5).fluentPut("debug", false), JsRecorder("setDelay"))

        println("== DaemonService")
        // Builds the service with a title extra, then runs onCreate and one onStartCommand with
        // flags 0 and start id 1, which puts the foreground notification in place.
        val daemon = Robolectric.buildService(DaemonService::class.java, Intent().putExtra("title", "Keep alive")).create().startCommand(0, 1).get()
        val notification = shadowOf(daemon).lastForegroundNotification
        // android.title and android.text are the Notification extras keys for the title and the
        // text.
        val extras = notification.extras
        println("foreground id ${shadowOf(daemon).lastForegroundNotificationId}, channel ${notification.channelId}: " +
            "${extras.getCharSequence("android.title")} / ${extras.getCharSequence("android.text")}")
        // Counted through the app context's NotificationManager shadow, separately from the
        // service's own foreground record.
        val manager = UTSAndroid.getAppContext()!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        println("notifications shown: ${shadowOf(manager).size()}")

        println("== FileModule: zip a folder, list it, read a line")
        val files = Host.module(FileModule(), activity)
        // The folder and its zip are removed at the end of the section, so repeated runs start
        // from the same state.
        val work = File(Host.STORAGE, "Download/example").apply { mkdirs() }
        File(work, "hello.txt").writeText("hello\nfrom the file module\n")
        files.compressFile(JSONObject().fluentPut("path", work.path).fluentPut("zipFilePath", "${work.path}.zip"), JsRecorder("compressFile"))
        // The parent folder is listed, so both example and example.zip appear.
        files.getFileList(JSONObject().fluentPut("path", work.parent), JsRecorder("getFileList"))
        // type 1 with row 2 reads the second line of hello.txt, 'from the file module'.
        files.readFileAdvanced(JSONObject().fluentPut("path", "${work.path}/hello.txt").fluentPut("type", 1).fluentPut("row", 2), JsRecorder("readFileAdvanced"))
        work.deleteRecursively()
        File("${work.path}.zip").delete()

        println("== FileModule: another app's Android/data folder, through the picker and the documents provider")
        // Installing a package with the folder's name makes com.other.app a known app whose
        // Android/data folder is then created.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.other.app" })
        val otherApp = File(Host.STORAGE, "Android/data/com.other.app")
        File(otherApp, "files").mkdirs()
        File(otherApp, "files/notes.txt").writeText("written by the other app")
        files.getFileListAdvanced(JSONObject().fluentPut("path", "${otherApp.path}/files"), JsRecorder("getFileListAdvanced"))
        // Host.answer returns the intent the module started for the picker, and its
        // EXTRA_INITIAL_URI is the folder the picker is asked to open at.
        println("picker opened at " + Host.answer(activity, files, Host::pickInitialFolder).getParcelableExtra<Uri>(DocumentsContract.EXTRA_INITIAL_URI))
        files.readFileAdvanced(JSONObject().fluentPut("path", "${otherApp.path}/files/notes.txt"), JsRecorder("readFileAdvanced"))
        otherApp.deleteRecursively()

        println("== RTM: two clients in one channel")
        // Kept apart from done, so messages and call results can each be polled on their own.
        val heard = LinkedBlockingQueue<String>()
        val listener = object : RtmChannelListener {
            override fun onMemberCountUpdated(memberCount: Int) { println("alice hears: $memberCount members") }
            override fun onAttributesUpdated(attributes: List<RtmChannelAttribute>) {}
            override fun onMessageReceived(message: RtmMessage, fromMember: RtmChannelMember) { heard.add("${fromMember.userId}: ${message.text}") }
            override fun onMemberJoined(member: RtmChannelMember) { println("alice hears: ${member.userId} joined") }
            override fun onMemberLeft(member: RtmChannelMember) { println("alice hears: ${member.userId} left") }
        }
        // Each ResultCallback adds one line; every later poll waits up to five seconds, so each
        // result is printed before the next call, or null is printed if none came.
        val done = LinkedBlockingQueue<String>()
        fun <T> result(what: String) = object : ResultCallback<T> {
            override fun onSuccess(responseInfo: T) {
                // For getMembers the result is a list, and its user ids are printed; any other
                // result prints only success.
                done.add("$what: success " + ((responseInfo as? List<*>)?.map { (it as RtmChannelMember).userId } ?: ""))
            }
            override fun onFailure(errorInfo: ErrorInfo) { done.add("$what: $errorInfo") }
        }
        // Each user gets its own client and joins lobby, but only alice's channel has the
        // listener, so only her side reports joins, leaves and messages.
        val channels = listOf("alice", "bob").map { user ->
            val client = RtmClientImpl()
            // Login goes straight to the native service with a fixed token, and its return value
            // is printed.
            println("login $user -> ${client.mRtmServiceNative.login("token", user)}")
            val channel = client.createChannel("lobby", if (user == "alice") listener else null)!!
            channel.join(result("$user join"))
            println(done.poll(5, TimeUnit.SECONDS))
            channel
        }
        // Bob's text should reach alice's listener, which puts it in heard.
        channels[1].sendMessage(RtmMessageImpl("hello alice", 0, false), result("bob send"))
        println(done.poll(5, TimeUnit.SECONDS))
        println("alice receives " + heard.poll(5, TimeUnit.SECONDS))
        channels[0].getMembers(result<List<RtmChannelMember>>("members"))
        println(done.poll(5, TimeUnit.SECONDS))
        // Once bob leaves, alice's listener prints the left event.
        channels[1].leave(result("bob leave"))
        println(done.poll(5, TimeUnit.SECONDS))
        // Both channels are released at the end.
        channels.forEach { it.release() }
    }
}
