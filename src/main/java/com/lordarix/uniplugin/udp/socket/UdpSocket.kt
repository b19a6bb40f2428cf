/*
 * Wraps one DatagramSocket or MulticastSocket in a given mode. setupListener must be called once
 * first: it creates and binds the socket, records its local endpoint, sets isRunning and starts a
 * receive loop on the executor. That loop decodes each datagram by the configured data type and
 * passes it to the callback. sendMessage sends on the same socket from any thread, and stop clears
 * isRunning before closing so the loop ends quietly.
 */
package com.lordarix.uniplugin.udp.socket

import com.lordarix.uniplugin.udp.common.Constants.DATA_TYPE_BYTE
import com.lordarix.uniplugin.udp.common.Constants.DATA_TYPE_HEX
import com.lordarix.uniplugin.udp.common.Constants.DATA_TYPE_TEXT
import com.lordarix.uniplugin.udp.common.Constants.RESULT_CODE_FAIL
import com.lordarix.uniplugin.udp.common.Constants.RESULT_CODE_SUCCESS
import com.lordarix.uniplugin.udp.log.Logger
import com.lordarix.uniplugin.udp.util.HexUtil
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MulticastSocket
import java.net.NetworkInterface
import java.net.SocketException
import java.util.concurrent.ExecutorService

/**
 * One instance serves one setup; the socket field is never reset, and UdpServer creates a new
 * instance on every init rather than reusing one.
 */
class UdpSocket(
    val socketId: String,
    val config: UdpSocketConfig,
    val callback: UdpSocketCallback,
    val executor: ExecutorService
) {
    /**
     * Creation time in epoch milliseconds, reported in every session built from this socket.
     */
    val createTime = System.currentTimeMillis()
    var socket: DatagramSocket? = null
    /**
     * Volatile because stop runs on a different thread from the receive loop, which must see the
     * change.
     */
    @Volatile
    var isRunning: Boolean = false
    var localAddress: String? = null
    var localPort: Int? = null

    /**
     * With port 0 the system picks an ephemeral port and address reuse stays off.
     */
    private fun enableReuseAddress():Boolean {
        return config.listenLocalPort > 0;
    }

    /**
     * Reports through resultCallback: success after the receive loop is scheduled, or failure
     * after closing any socket it created.
     */
    fun setupListener(resultCallback: (code: Int, message: String)->Unit) {
        try {
            when (config.broadcastType) {
                BroadcastType.UNICAST -> {
                    // Created unbound so that reuse is set before the port is bound.
                    socket = DatagramSocket(null)
                    if (enableReuseAddress()) {
                        socket!!.reuseAddress = true
                    }
                    // InetSocketAddress with only a port binds the wildcard address, so datagrams
                    // arriving on every local interface are received.
                    socket!!.bind(InetSocketAddress(config.listenLocalPort))
                    // Timeout 0 makes receive block indefinitely; only closing the socket in stop
                    // unblocks it.
                    socket!!.soTimeout = 0
                }

                BroadcastType.BROADCAST -> {
                    socket = DatagramSocket(null)
                    if (enableReuseAddress()) {
                        socket!!.reuseAddress = true
                    }
                    socket!!.bind(InetSocketAddress(config.listenLocalPort))
                    // Needed to send to broadcast addresses such as 255.255.255.255.
                    socket!!.broadcast = true
                    socket!!.soTimeout = 0
                }

                BroadcastType.MULTICAST -> {
                    if (config.multicastGroup == null) {
                        Logger.error("Multicast group address is required for multicast")
                        resultCallback(
                            RESULT_CODE_FAIL,
                            "Multicast group address is required for multicast"
                        )
                        return
                    }
                    // This constructor binds the listen port at once.
                    socket = MulticastSocket(config.listenLocalPort)
                    socket!!.soTimeout = 0
                    socket!!.reuseAddress = true
                    // Without an interface address the system's default multicast interface is
                    // used.
                    if (config.multicastInterfaceAddress != null) {
                        try {
                            val nic = NetworkInterface.getByInetAddress(
                                InetAddress.getByName(
                                    config.multicastInterfaceAddress
                                )
                            )
                            // getByInetAddress returns null when no local interface owns the
                            // address; the unjoined socket is closed in that case.
                            if (nic == null) {
                                socket?.close()
                                resultCallback(
                                    RESULT_CODE_FAIL,
                                    "Failed to found network interface: " + config.multicastInterfaceAddress
                                )
                                return
                            } else {
                                (socket!! as MulticastSocket).setNetworkInterface(nic)
                            }
                        } catch (e: Exception) {
                            Logger.error("Failed to set network interface: " + e.message)
                            socket?.close()
                            resultCallback(
                                RESULT_CODE_FAIL,
                                "Failed to set network interface: " + e.message
                            )
                            return
                        }
                    }

                    (socket!! as MulticastSocket).joinGroup(
                        InetAddress.getByName(config.multicastGroup)
                    )
                }
            }
            localAddress = socket?.localAddress?.hostAddress
            localPort = socket?.localPort
            // Must be set before startListening, since the loop checks it first and would exit at
            // once if it were false.
            isRunning = true
            startListening()
            resultCallback(RESULT_CODE_SUCCESS, "success")
        } catch (e: Exception) {
            Logger.error("Failed to create UDP Socket: " + e.message)
            socket?.close()
            resultCallback(RESULT_CODE_FAIL, "Failed to create UDP Socket: " + e.message)
        }
    }

    private fun startListening() {
        if (null == socket) {
            callback.onError("Please setup socket first")
            return
        }

        executor.execute(Runnable {
            // Datagrams longer than 4096 bytes are cut to the buffer size by receive.
            val buffer = ByteArray(4096)
            // The packet is reused; receive resets its length on each call, and received copies the
            // bytes before the next receive.
            val packet = DatagramPacket(buffer, buffer.size)
            while (isRunning) {
                try {
                    // stop closes the socket, which makes this blocked call throw SocketException;
                    // isRunning is already false by then, so the loop ends without reporting.
                    socket?.receive(packet)
                    // Zero-length datagrams are skipped without a callback.
                    if (packet.length > 0) {
                        // A fresh session for each datagram carries the sender's address and port.
                        val session = UdpSocketSession(
                            socketId,
                            config.broadcastType.name,
                            localAddress,
                            localPort,
                            remoteAddress = packet.address.hostAddress!!,
                            remotePort = packet.port,
                            createTime
                        )
                        val data = ClientData()
                        val received = buffer.copyOf(packet.length)
                        Logger.info(
                            socketId + " socket receive message: (HEX)" +
                                    HexUtil.bytesToHex(received) + " from " + session.remoteAddress +
                                    ":" + session.remotePort
                        )
                        // Decoding follows the socket's configured type; an unknown type leaves
                        // data and byteData unset but still reaches the callback.
                        data.dataType = config.dataType
                        if (DATA_TYPE_HEX.equals(data.dataType, ignoreCase = true)) {
                            data.data = HexUtil.bytesToHex(received)
                        } else if (DATA_TYPE_TEXT.equals(data.dataType, ignoreCase = true)) {
                            // Text is decoded as UTF-8, and invalid sequences become replacement
                            // characters.
                            data.data = String(received, Charsets.UTF_8)
                        } else if (DATA_TYPE_BYTE.equals(data.dataType, ignoreCase = true)) {
                            data.byteData = received
                        }
                        callback.onMessageReceived(session, data)
                    }
                } catch (e: SocketException) {
                    if (isRunning) callback.onError("Socket error: " + e.message)
                } catch (e: IOException) {
                    // Reported regardless of isRunning; while running, the loop goes on to the
                    // next receive.
                    callback.onError("IO error: " + e.message)
                }
            }
        })
    }

    fun sendMessage(
        data: ByteArray,
        destAddress: String,
        destPort: Int,
        resultCallback: (code: Int, message: String) -> Unit
    ) {
        // Guards direct callers; UdpServer already rejects empty data before queuing the send.
        if (data.size == 0) {
            resultCallback(RESULT_CODE_FAIL, "data is empty");
            return
        }
        try {
            Logger.info(
                socketId + " socket send (HEX)" + HexUtil.bytesToHex(data) +
                        " message to " + destAddress + ":" + destPort
            )
            // Accepts a literal address or a hostname, which may need a name lookup; UdpServer
            // runs this on its executor.
            val addr = InetAddress.getByName(destAddress)
            val packet = DatagramPacket(
                data, data.size,
                addr, destPort
            )
            socket?.let {
                it.send(packet)
            }
            resultCallback(RESULT_CODE_SUCCESS, "success");
        } catch (e: Exception) {
            Logger.error("Failed to send message: " + e.message);
            resultCallback(RESULT_CODE_FAIL, "Failed to send message: " + e.message);
        }
    }

    /**
     * Clears isRunning first so the receive loop sees it when close interrupts its blocked
     * receive.
     */
    fun stop() {
        isRunning = false
        try {
            Logger.info("stop udp socket " + socketId)
            socket?.let {
                // Leaves the group before closing; a failure here is reported through onError
                // and the socket is still closed.
                try {
                    if (config.broadcastType == BroadcastType.MULTICAST) {
                        (it as MulticastSocket).leaveGroup(
                            InetAddress.getByName(config.multicastGroup)
                        )
                    }
                } finally {
                    socket?.close()
                }
            }
        } catch (e: Exception) {
            callback.onError("Error closing socket: " + e.message)
        }
    }
}
