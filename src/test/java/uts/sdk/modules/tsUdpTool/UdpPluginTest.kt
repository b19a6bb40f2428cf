/*
 * Runs the UDP plug-in's JS-facing server and client classes and its UdpSocketManager over
 * loopback, checking results, received data and session details. Each JS entry answers through a
 * Recorder, whose next() yields the arguments of one callback call. Init and send results carry a
 * UtsErrorMessage first, and received data comes as a session followed by a message. Servers
 * listen on port 0, so the system picks a free port and the tests read it back from the session
 * before sending to it. Every server and client made through the helpers is closed after each
 * test, and logging is switched off.
 */
package uts.sdk.modules.tsUdpTool

import com.lordarix.uniplugin.udp.socket.BroadcastType
import com.lordarix.uniplugin.udp.socket.UdpMessage
import com.lordarix.uniplugin.udp.socket.UdpSocketCallbackImpl
import com.lordarix.uniplugin.udp.socket.UdpSocketConfig
import com.lordarix.uniplugin.udp.socket.UdpSocketManager
import host.Recorder
import io.dcloud.uts.UTSArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The UDP plug-in through its JS entries, on loopback only. */
class UdpPluginTest {
    private val servers = ArrayList<UtsUdpServerByJs>()
    private val clients = ArrayList<UtsUdpClientByJs>()

    @After
    fun closeAll() {
        // Close is called on every socket, including ones a test already closed.
        servers.forEach { it.closeUdpSocketByJs() }
        clients.forEach { it.closeUdpSocketByJs() }
        utsSetUdpPluginLogLevelByJs("OFF")
    }

    /**
     * result defaults to a fresh Recorder, so callers that don't check init still give the result
     * somewhere to go.
     */
    private fun server(broadcastType: String, dataType: String, received: Recorder? = null, result: Recorder = Recorder("init"),
                       group: String? = null, iface: String? = null): UtsUdpServerByJs {
        val server = UtsUdpServerByJs().also { servers.add(it) }
        server.initUdpSocketByJs(UtsUdpServerConfigJSONObject().apply {
            // listenLocalPort = 0 asks the system for a free port, so several servers in one test
            // don't clash.
            this.broadcastType = broadcastType; this.dataType = dataType; listenLocalPort = 0
            multicastGroup = group; multicastInterfaceAddress = iface
        }, UtsUdpServerCallbackJSONObject().apply { onReceivedData = received }, result)
        return server
    }

    private fun send(from: UtsUdpServerByJs, dataType: String, port: Number, text: String? = null, bytes: UTSArray<Number>? = null,
                     address: String? = "127.0.0.1"): UtsErrorMessage {
        val result = Recorder("send")
        from.sendUdpMessageByJs(UtsUdpServerSendMessageJSONObject().apply {
            this.dataType = dataType; data = text; byteData = bytes; destAddress = address; destPort = port
        }, result)
        // Returns the send's error message, which carries code 0 and "success" when the send went
        // out.
        return result.next()[0] as UtsErrorMessage
    }

    /**
     * The session's localPort is the port actually bound; the session exists only after a
     * successful init.
     */
    private fun port(server: UtsUdpServerByJs) = server.udpSocketSessionByJs()!!.localPort

    private fun assertResult(code: Int, msg: String, result: List<Any?>) {
        val error = result[0] as UtsErrorMessage
        // code is a Number on the JS side, so it is compared as an Int.
        assertEquals(code, error.code.toInt())
        assertEquals(msg, error.msg)
    }

    @Test
    fun logLevelGatesTheLibraryLogger() {
        val out = ByteArrayOutputStream()
        val console = System.out
        System.setOut(PrintStream(out, true))
        try {
            utsSetUdpPluginLogLevelByJs("DEBUG")
            // Closing a unicast server at DEBUG logs its stop line with the type in upper case.
            server("unicast", "text").closeUdpSocketByJs()
            val debug = out.toString()
            assertTrue(debug, debug.contains("[UDP_TOOL_PLUGIN] stop udp socket UNICAST"))

            utsSetUdpPluginLogLevelByJs("LOUD")
            assertTrue(out.toString().contains("[UDP_TOOL_PLUGIN] log level is not valid: LOUD"))
            // Neither LOUD nor the empty string is accepted, so the level stays DEBUG.
            utsSetUdpPluginLogLevelByJs("")
            assertEquals("DEBUG", com.lordarix.uniplugin.udp.common.PluginSetting.logLevelString)

            // Lower-case "off" is accepted, and afterwards creating and closing a server prints no
            // plug-in line.
            utsSetUdpPluginLogLevelByJs("off")
            out.reset()
            server("unicast", "text").closeUdpSocketByJs()
            assertFalse(out.toString().contains("[UDP_TOOL_PLUGIN]"))
        } finally {
            System.setOut(console)
        }
    }

    @Test
    fun serverReceivesTextWithItsSession() {
        val received = Recorder("received")
        val result = Recorder("init")
        // The type is given as "Unicast" and the session reports "UNICAST", so type names are
        // matched without regard to case.
        val server = server("Unicast", "text", received, result)
        assertResult(0, "success", result.next())
        assertTrue(server.isUdpSocketRunningByJs())
        val sender = server("unicast", "text")

        assertResult(0, "success", listOf(send(sender, "text", port(server), text = "hi there")))
        // The receive callback gets the session and then the message, so destructuring yields
        // both.
        val (session, message) = received.next()
        session as UtsUdpSocketSession; message as UtsUdpServerReceiveMessage
        assertEquals("UNICAST", session.broadcastType)
        assertEquals(port(server), session.localPort)
        assertEquals("127.0.0.1", session.remoteAddress)
        // The session's remote end is the sender's own bound port, which gives a server the
        // address to answer.
        assertEquals(port(sender), session.remotePort)
        assertEquals("text", message.dataType)
        assertEquals("hi there", message.data)

        server.closeUdpSocketByJs()
        // After close the socket no longer reports running.
        assertFalse(server.isUdpSocketRunningByJs())
    }

    @Test
    fun hexAndByteDataTravelAsSent() {
        val text = Recorder("text")
        val textServer = server("unicast", "text", text)
        val hex = Recorder("hex")
        val hexServer = server("unicast", "hex", hex)
        val bytes = Recorder("byte")
        val byteServer = server("unicast", "byte", bytes)

        // Each send names its own data type, which decides how its data is encoded, while each
        // server's type decides how received bytes are shown: hex text sent from one server
        // arrives at the text server as the characters it encodes.
        send(hexServer, "hex", port(textServer), text = "48656C6C6F")
        assertEquals("Hello", (text.next()[1] as UtsUdpServerReceiveMessage).data)

        send(textServer, "text", port(hexServer), text = "Hi")
        // Text reaching the hex server is shown as two hex digits per byte, so 2 characters become
        // 4 digits.
        assertEquals("4869", (hex.next()[1] as UtsUdpServerReceiveMessage).data)

        val payload = UTSArray<Number>().apply { push(1, 127, 255) }
        send(hexServer, "byte", port(byteServer), bytes = payload)
        val message = bytes.next()[1] as UtsUdpServerReceiveMessage
        assertEquals("byte", message.dataType)
        // Byte data comes back as signed bytes: 255 does not fit in a Byte and arrives as -1,
        // while 1 and 127 are unchanged.
        assertEquals(listOf(1, 127, -1), message.byteData!!.map { it.toInt() })
    }

    @Test
    fun broadcastAndMulticastReachTheirListeners() {
        val broadcast = Recorder("broadcast")
        val listener = server("BROADCAST", "text", broadcast)
        // The listener sends to the loopback broadcast address on its own port and hears its own
        // datagram.
        send(listener, "text", port(listener), text = "to all", address = "127.255.255.255")
        val (session, message) = broadcast.next()
        assertEquals("BROADCAST", (session as UtsUdpSocketSession).broadcastType)
        assertEquals("to all", (message as UtsUdpServerReceiveMessage).data)

        val multicast = Recorder("multicast")
        val result = Recorder("init")
        val member = server("multicast", "text", multicast, result, group = "239.1.2.3", iface = "127.0.0.1")
        assertResult(0, "success", result.next())
        // the group is the destination, whatever the message names
        assertEquals(0, send(member, "text", port(member), text = "to the group", address = null).code.toInt())
        // The member receives its own group message.
        assertEquals("to the group", (multicast.next()[1] as UtsUdpServerReceiveMessage).data)
    }

    @Test
    fun clientSendsToItsDestinationAndHearsTheReply() {
        val atServer = Recorder("server")
        val server = server("unicast", "text", atServer)
        val client = UtsUdpClientByJs().also { clients.add(it) }
        // A fresh client has no session until init succeeds.
        assertNull(client.udpSocketSessionByJs())
        val atClient = Recorder("client")
        val result = Recorder("client init")
        client.initUdpSocketByJs(UtsUdpClientConfigJSONObject().apply {
            // The client's destination is fixed at init, which is why its later send names no
            // address or port; bindLocalPort = 0 lets the system pick the client's port.
            broadcastType = "unicast"; dataType = "text"; destAddress = "127.0.0.1"; destPort = port(server); bindLocalPort = 0
        }, UtsUdpClientCallbackJSONObject().apply { onReceivedData = atClient }, result)
        assertResult(0, "success", result.next())
        val session = client.udpSocketSessionByJs()!!
        assertEquals("127.0.0.1", session.remoteAddress)
        assertEquals(port(server), session.remotePort)

        val sent = Recorder("client send")
        client.sendUdpMessageByJs(UtsUdpServerSendMessageJSONObject().apply { dataType = "text"; data = "ping" }, sent)
        assertResult(0, "success", sent.next())
        val from = atServer.next()[0] as UtsUdpSocketSession
        // The server sees the datagram coming from the client's bound local port, and that port is
        // where the reply goes.
        assertEquals(session.localPort, from.remotePort)

        send(server, "text", from.remotePort, text = "pong")
        val (replySession, reply) = atClient.next()
        assertEquals("pong", (reply as UtsUdpClientReceiveMessage).data)
        // The reply's session shows the server's port as the remote end.
        assertEquals(port(server), (replySession as UtsUdpSocketSession).remotePort)

        assertTrue(client.isUdpSocketRunningByJs())
        client.closeUdpSocketByJs()
        assertFalse(client.isUdpSocketRunningByJs())
    }

    @Test
    fun initAgainStopsTheSocketBefore() {
        val serverConfig = UtsUdpServerConfigJSONObject().apply { broadcastType = "unicast"; dataType = "text"; listenLocalPort = 0 }
        val server = UtsUdpServerByJs().also { servers.add(it) }
        val clientConfig = UtsUdpClientConfigJSONObject().apply {
            broadcastType = "unicast"; dataType = "text"; destAddress = "127.0.0.1"; destPort = 9; bindLocalPort = 0
        }
        val client = UtsUdpClientByJs().also { clients.add(it) }
        // Each pair holds an init call and a way to read the port it bound, so server and client
        // go through the same steps; destination port 9 is never sent to here.
        val inits = listOf({ server.initUdpSocketByJs(serverConfig, UtsUdpServerCallbackJSONObject(), Recorder()) } to { port(server) },
            { client.initUdpSocketByJs(clientConfig, UtsUdpClientCallbackJSONObject(), Recorder()) } to { client.udpSocketSessionByJs()!!.localPort })
        for ((init, localPort) in inits) {
            init()
            val first = localPort()
            // The second init on the same object must stop the first socket before opening a new
            // one.
            init()
            // the first socket's port is free again
            java.net.DatagramSocket(first.toInt()).close()
        }
    }

    @Test
    fun errorsAreReportedWithTheirMessages() {
        // Failures use code 9999 and a message naming the problem, here an unsupported broadcast
        // type.
        assertResult(9999, "broadcastType not support: anycast", Recorder().also { server("anycast", "text", result = it) }.next())
        val never = UtsUdpServerByJs()
        // A server that was never initialised has no session and refuses to send.
        assertNull(never.udpSocketSessionByJs())
        assertEquals("Socket not init, please init first", send(never, "text", 9, text = "x").msg)

        val server = server("unicast", "text")
        // On an initialised server, empty text, an empty byte array and port 0 are each refused
        // with their own message.
        assertEquals("data is empty", send(server, "text", 9, text = "").msg)
        assertEquals("byteData is empty", send(server, "byte", 9, bytes = UTSArray()).msg)
        assertEquals("destAddress or destPort is invalidate", send(server, "text", 0, text = "x").msg)

        // Multicast init needs a group address, and an interface address that no local interface
        // holds is refused by name.
        assertResult(9999, "Multicast group address is required for multicast",
            Recorder().also { server("multicast", "text", result = it) }.next())
        assertResult(9999, "Failed to found network interface: 192.0.2.250",
            Recorder().also { server("multicast", "text", result = it, group = "239.1.2.3", iface = "192.0.2.250") }.next())

        val client = UtsUdpClientByJs().also { clients.add(it) }
        val sent = Recorder()
        client.sendUdpMessageByJs(UtsUdpServerSendMessageJSONObject().apply { dataType = "text"; data = "x" }, sent)
        // An uninitialised client reports the same error as an uninitialised server.
        assertResult(9999, "Socket not init, please init first", sent.next())
    }

    @Test
    fun managerKeepsSocketsUnderKeys() {
        val manager = UdpSocketManager()
        val received = LinkedBlockingQueue<String>()
        // The receive callback keeps only the data text, and results are stored as "code msg" so
        // each assertion checks both at once.
        val callback = UdpSocketCallbackImpl({ _, data -> received.add(data.data!!) }, {})
        val results = LinkedBlockingQueue<String>()
        val result: (Int, String) -> Unit = { code, msg -> results.add("$code $msg") }
        try {
            manager.createUdpSocket("a", UdpSocketConfig(), callback, result)
            assertEquals("0 success", results.poll(5, TimeUnit.SECONDS))
            // A second socket under an existing key is refused, while the first one keeps running.
            manager.createUdpSocket("a", UdpSocketConfig(), callback, result)
            assertEquals("9999 Socket with key 'a' already exists, please close it first", results.poll(5, TimeUnit.SECONDS))
            // An empty key makes the manager assign its own id, listed here as udp-socket-1; this
            // socket's configured destination is loopback at socket a's port.
            manager.createUdpSocket("", UdpSocketConfig(0, "text", BroadcastType.UNICAST, null, null, "127.0.0.1",
                manager.getSocketInfo("a")!!.localPort), callback, result)
            assertEquals("0 success", results.poll(5, TimeUnit.SECONDS))
            assertEquals(setOf("a", "udp-socket-1"), manager.getAllSocket().map { it.socketId }.toSet())

            // With no address or port in the message, the send goes to the socket's configured
            // destination, so the text arrives through a's port.
            manager.sendUdpMessage(UdpMessage(socketId = "udp-socket-1", data = "by key", destAddress = null, destPort = null), result)
            assertEquals("0 success", results.poll(5, TimeUnit.SECONDS))
            assertEquals("by key", received.poll(5, TimeUnit.SECONDS))

            manager.createUdpSocket("b", UdpSocketConfig().apply { broadcastType = BroadcastType.BROADCAST }, callback, result)
            assertEquals("0 success", results.poll(5, TimeUnit.SECONDS))
            // A broadcast socket built from the default config has no destination to fall back on,
            // so a send without one is refused.
            manager.sendUdpMessage(UdpMessage(socketId = "b", data = "to all", destAddress = null, destPort = null), result)
            assertEquals("9999 destAddress or destPort is invalidate", results.poll(5, TimeUnit.SECONDS))

            assertTrue(manager.isUdpSocketRunning("a"))
            // Closing removes the key entirely: afterwards the socket neither exists nor runs, and
            // has no info.
            manager.closeUdpSocket("a")
            assertFalse(manager.isUdpSocketExisted("a"))
            assertFalse(manager.isUdpSocketRunning("a"))
            assertNull(manager.getSocketInfo("a"))
        } finally {
            // closeAllSocket runs even when an assertion fails, so no socket outlives the test,
            // and it leaves the socket list empty.
            manager.closeAllSocket()
        }
        assertTrue(manager.getAllSocket().isEmpty())
    }
}
