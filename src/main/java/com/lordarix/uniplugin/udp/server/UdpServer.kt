/*
 * Validates outgoing messages and works out their destination before handing them to the current
 * UdpSocket. initUdpSocket must run first: it builds the socket, binds it through setupListener
 * and stores it. sendUdpMessage turns the message into bytes according to its data type and fills
 * in the address and port by broadcast type. It then sends on the shared executor. The remaining
 * methods only read or stop the stored socket.
 */
package com.lordarix.uniplugin.udp.server

import com.lordarix.uniplugin.udp.common.Constants.CHARSETS_UTF_8
import com.lordarix.uniplugin.udp.common.Constants.DATA_TYPE_BYTE
import com.lordarix.uniplugin.udp.common.Constants.DATA_TYPE_HEX
import com.lordarix.uniplugin.udp.common.Constants.DATA_TYPE_TEXT
import com.lordarix.uniplugin.udp.common.Constants.RESULT_CODE_FAIL
import com.lordarix.uniplugin.udp.common.ExecutorHelper
import com.lordarix.uniplugin.udp.log.Logger
import com.lordarix.uniplugin.udp.socket.BroadcastType
import com.lordarix.uniplugin.udp.socket.UdpMessage
import com.lordarix.uniplugin.udp.socket.UdpSocket
import com.lordarix.uniplugin.udp.socket.UdpSocketCallback
import com.lordarix.uniplugin.udp.socket.UdpSocketConfig
import com.lordarix.uniplugin.udp.socket.UdpSocketSession
import com.lordarix.uniplugin.udp.util.HexUtil
import java.io.UnsupportedEncodingException

/**
 * Holds at most one socket; calling initUdpSocket again stops the previous socket and replaces it.
 */
class UdpServer {
    private var udpSocket: UdpSocket? = null
    /**
     * Shared pool: it runs the sends queued here and, through the constructor argument, the
     * socket's blocking receive loop.
     */
    private val executor = ExecutorHelper.executor

    /**
     * 创建Udp socket
     *
     * @param config               socket配置
     * @param callback             消息接收回调
     * @param resultCallback       执行结果回调，code=0表示成功
     */
    fun initUdpSocket(
        config: UdpSocketConfig,
        callback: UdpSocketCallback,
        resultCallback: (code: Int, message: String) -> Unit
    ) {
        udpSocket?.stop()
        // The socket id is the broadcast type name, e.g. UNICAST, so successive sockets of the
        // same type share an id.
        val socket =
            UdpSocket(
                config.broadcastType.name,
                config = config,
                callback = callback,
                executor = executor
            )
        // The socket is stored even when setup reports failure, so isUdpSocketExisted then returns
        // true for a closed socket.
        socket.setupListener(resultCallback)
        udpSocket = socket
    }

    /**
     * 发送UDP消息
     *
     * @param message 消息
     * @param resultCallback 结果回调
     */
    fun sendUdpMessage(
        message: UdpMessage,
        resultCallback: (code: Int, message: String) -> Unit
    ) {
        if (udpSocket == null) {
            resultCallback(RESULT_CODE_FAIL, "Socket not init, please init first");
            return
        }
        // A null or empty message type falls back to the socket's configured type. UdpMessage
        // defaults dataType to an empty string, so with config hex a default message is treated as
        // hex.
        val dataType = message.dataType?.takeUnless { it.isEmpty() } ?: udpSocket!!.config.dataType
        val data = when {
            DATA_TYPE_HEX.equals(dataType, ignoreCase = true) -> {
                if (message.data.isNullOrEmpty()) {
                    resultCallback(RESULT_CODE_FAIL, "data is empty")
                    return
                }
                HexUtil.hexToBytes(
                    message.data!!
                )
            }

            DATA_TYPE_TEXT.equals(dataType, ignoreCase = true) -> {
                try {
                    if (message.data.isNullOrEmpty()) {
                        resultCallback(RESULT_CODE_FAIL, "data is empty")
                        return
                    }
                    message.data!!.toByteArray(charset(CHARSETS_UTF_8))
                } catch (e: UnsupportedEncodingException) {
                    Logger.error(e.message)
                    null
                }
            }

            // Byte mode takes byteData as is; a null there falls through to the empty check below.
            DATA_TYPE_BYTE.equals(dataType, ignoreCase = true) -> message.byteData
            else -> {
                resultCallback(RESULT_CODE_FAIL, "data type is not support")
                return
            }
        }

        // Also catches a null from an encoding failure and an empty byte array.
        if (data == null || data.size == 0) {
            resultCallback(RESULT_CODE_FAIL, "data is empty")
            return
        }
        var destAddress = message.destAddress
        var destPort = message.destPort

        // 检查参数是否都正确
        when (udpSocket!!.config.broadcastType) {
            BroadcastType.UNICAST -> {
                // Unicast has no fallback: a null address or a null or zero port is refused.
                if (destAddress == null || (destPort == null || destPort == 0)) {
                    resultCallback(RESULT_CODE_FAIL, "destAddress or destPort is invalidate")
                    return
                }
            }

            BroadcastType.BROADCAST -> {
                // Only an empty string triggers the limited broadcast address; a null address is
                // refused below.
                if ("" == destAddress) {
                    destAddress = "255.255.255.255"
                }
                // Port 0 reuses the local listen port, so peers listening on the same port receive
                // it; a null port is refused.
                if (destPort == 0) {
                    destPort = udpSocket!!.config.listenLocalPort
                }
                if (destAddress == null || destPort == null) {
                    resultCallback(RESULT_CODE_FAIL, "destAddress or destPort is invalidate")
                    return
                }
            }

            BroadcastType.MULTICAST -> {
                // Multicast always sends to the configured group and ignores the message's
                // address. A missing port reuses the listen port, e.g. null with listenLocalPort
                // 9000 sends to port 9000.
                destAddress = udpSocket!!.config.multicastGroup
                if (destAddress == null) {
                    resultCallback(RESULT_CODE_FAIL, "Multicast group not configured")
                    return
                }
                if (destPort == null || destPort == 0) {
                    destPort = udpSocket!!.config.listenLocalPort
                }
            }
        }

        // The field is read again when the task runs, so a socket that replaced it in the meantime
        // does the send, and resultCallback fires on the pool thread.
        executor.execute {
            // 在线程池执行发送操作
            udpSocket?.sendMessage(data!!, destAddress!!, destPort!!, resultCallback)
        }
    }

    /**
     * 关闭Udp连接
     */
    fun closeUdpSocket() {
        // The reference is kept, so the socket still counts as existing and getSocketInfo still
        // answers; only isUdpSocketRunning turns false.
        udpSocket?.stop()
    }

    /**
     * Udp连接是否在链接中
     */
    fun isUdpSocketRunning(): Boolean {
        return if (udpSocket == null) {
            false
        } else udpSocket!!.isRunning
    }

    /**
     * Udp连接是否存在
     */
    fun isUdpSocketExisted(): Boolean {
        return udpSocket != null
    }

    /**
     * 获取当前Socket信息
     */
    fun getSocketInfo(): UdpSocketSession? {
        // The remote fields come from the config's destination, not from any message sent.
        return if (udpSocket == null) {
            null
        } else UdpSocketSession(
            udpSocket!!.socketId,
            udpSocket!!.config.broadcastType.name,
            udpSocket!!.localAddress,
            udpSocket!!.localPort,
            udpSocket!!.config.destAddress,
            udpSocket!!.config.destPort,
            udpSocket!!.createTime
        )
    }
}
