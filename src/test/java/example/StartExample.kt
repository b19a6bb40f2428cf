package example

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.alibaba.fastjson.JSONObject
import com.lorletec.app.service.DaemonService
import host.Host
import host.JsRecorder
import host.Recorder
import host.describe
import io.dcloud.uts.UTSAndroid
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
        utsSetUdpPluginLogLevelByJs("DEBUG")
        val server = UtsUdpServerByJs()
        val serverData = Recorder("server onReceivedData")
        server.initUdpSocketByJs(UtsUdpServerConfigJSONObject().apply {
            broadcastType = "unicast"; dataType = "text"; listenLocalPort = 0
        }, UtsUdpServerCallbackJSONObject().apply { onReceivedData = serverData }, Recorder("server init"))
        val serverPort = server.udpSocketSessionByJs()!!.localPort
        val client = UtsUdpClientByJs()
        val clientData = Recorder("client onReceivedData")
        client.initUdpSocketByJs(UtsUdpClientConfigJSONObject().apply {
            broadcastType = "unicast"; dataType = "text"; destAddress = "127.0.0.1"; destPort = serverPort
        }, UtsUdpClientCallbackJSONObject().apply { onReceivedData = clientData }, Recorder("client init"))
        client.sendUdpMessageByJs(UtsUdpServerSendMessageJSONObject().apply { dataType = "text"; data = "hello server" }, Recorder("client send"))
        val session = serverData.next()[0] as uts.sdk.modules.tsUdpTool.UtsUdpSocketSession
        server.sendUdpMessageByJs(UtsUdpServerSendMessageJSONObject().apply {
            dataType = "text"; data = "hello client"; destAddress = "127.0.0.1"; destPort = session.remotePort
        }, Recorder("server send"))
        clientData.next()
        client.closeUdpSocketByJs()
        server.closeUdpSocketByJs()
        utsSetUdpPluginLogLevelByJs("OFF")

        println("== Network interfaces")
        UtsNetworkUtilByJs().getNetworkInterfaceInfoListByJs(UtsNetworkInfoCallbackJSONObject().apply {
            onNetworkInfo = Recorder("onNetworkInfo")
        })

        println("== Earphone state")
        println("getCurStateByJs -> " + describe(UTSEarphoneByJs().getCurStateByJs()))

        println("== DeviceModule.setDelay")
        Host.module(DeviceModule(), activity).setDelay(JSONObject().fluentPut("delay", 5).fluentPut("debug", false), JsRecorder("setDelay"))

        println("== DaemonService")
        val daemon = Robolectric.buildService(DaemonService::class.java, Intent().putExtra("title", "Keep alive")).create().startCommand(0, 1).get()
        val notification = shadowOf(daemon).lastForegroundNotification
        val extras = notification.extras
        println("foreground id ${shadowOf(daemon).lastForegroundNotificationId}, channel ${notification.channelId}: " +
            "${extras.getCharSequence("android.title")} / ${extras.getCharSequence("android.text")}")
        val manager = UTSAndroid.getAppContext()!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        println("notifications shown: ${shadowOf(manager).size()}")
    }
}
