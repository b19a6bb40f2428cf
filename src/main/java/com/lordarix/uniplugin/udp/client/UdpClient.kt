/*
 * Wraps one UdpSocket and turns UdpMessage payloads into bytes and a destination before it queues
 * sends on the shared executor. initUdpSocket must run first: it builds the socket, naming it
 * after its broadcast type, and hands resultCallback to the socket's listener setup.
 * sendUdpMessage encodes the payload as hex, UTF-8 text or raw bytes, then resolves the address
 * and port with unicast, broadcast or multicast rules. It reports each validation failure
 * synchronously with RESULT_CODE_FAIL. The remaining methods report status or build a
 * UdpSocketSession snapshot.
 */
package com.lordarix.uniplugin.udp.client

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
import java.nio.charset.Charset

/**
 * Holds at most one socket; calling initUdpSocket again stops the previous socket and replaces it.
 */
class UdpClient {

    /**
     * Null until initUdpSocket runs. closeUdpSocket stops the socket but keeps this reference, so
     * isUdpSocketExisted and getSocketInfo still see it afterwards.
     */
    private var udpSocket: UdpSocket? = null
    /**
     * This is the process-wide pool from ExecutorHelper; it is given to every UdpSocket and also
     * runs the sends queued below.
     */
    private val executor = ExecutorHelper.executor

    /**
     * 初始化UDP Socket
     * @param config UDP Socket配置
     * @param callback 回调接口
     * @param resultCallback 结果回调
     */
    fun initUdpSocket(
        config: UdpSocketConfig,
        callback: UdpSocketCallback,
        resultCallback: (code: Int, msg: String) -> Unit
    ) {

        // 如果组播类型,那么对端地址就是多播组的地址
        if (config.broadcastType == BroadcastType.MULTICAST) {
            // This changes the caller's config object, so destAddress becomes the multicastGroup
            // that the MULTICAST branch of sendUdpMessage reads.
            config.multicastGroup = config.destAddress
        }

        // The previous socket is stopped before the new one is built.
        udpSocket?.stop()
        udpSocket = UdpSocket(
            socketId = config.broadcastType.name,
            config = config,
            callback = callback,
            executor = executor
        ).also {
            it.setupListener(resultCallback)
        }
    }

    /**
     * 发送UDP消息
     */
    fun sendUdpMessage(
        message: UdpMessage,
        resultCallback: (code: Int, msg: String) -> Unit,
    ) {
        if (this.udpSocket == null) {
            resultCallback(RESULT_CODE_FAIL, "Socket not init, please init first")
            return
        }
        var data: ByteArray? = null

        // A non-empty type on the message overrides the socket config's dataType; a null or empty
        // type falls back to the config.
        var dataType: String? = message.dataType
        if (dataType.isNullOrEmpty()) {
            dataType = udpSocket?.config?.dataType
        }
        // Type names match without regard to case, e.g. "HEX" selects this branch.
        if (DATA_TYPE_HEX.equals(dataType, true)) {
            // Hex字符串转换为字节数组
            val tempData = message.data
            if (tempData == null || tempData.length == 0) {
                resultCallback(RESULT_CODE_FAIL, "data is empty")
                return
            }
            // A null or empty conversion result is caught by the common check after the branches.
            data = HexUtil.hexToBytes(tempData)
        } else if (DATA_TYPE_TEXT.equals(dataType, true)) {
            // 发送的消息
            try {
                val tempData = message.data
                if (tempData == null || tempData.length == 0) {
                    resultCallback(RESULT_CODE_FAIL, "data is empty")
                    return
                }
                data = tempData.toByteArray(charset = Charset.forName(CHARSETS_UTF_8))
            } catch (e: UnsupportedEncodingException) {
                // If this exception is caught, data stays null and the later check reports "data
                // is empty".
                Logger.error(e.message)
            }
        } else if (DATA_TYPE_BYTE.equals(dataType, true)) {
            // byte数组相对简单
            val tempData = message.byteData
            // byteData may be null or empty; the common check below handles both cases.
            data = tempData
        } else {
            resultCallback(RESULT_CODE_FAIL, "data type is not support")
            return
        }

        // This single check covers all three branches, e.g. a null byteData in byte mode ends
        // here.
        if (data == null || data.size == 0) {
            resultCallback(RESULT_CODE_FAIL, "data is empty")
            return
        }

        var destAddr = udpSocket?.config?.destAddress
        var destPort = udpSocket?.config?.destPort
        // The non-null assertion relies on the udpSocket check at the top of the method.
        val broadcastType = udpSocket?.config!!.broadcastType
        when (broadcastType) {
            BroadcastType.UNICAST -> {
                // Unicast substitutes no defaults: both values must be set and the port must be
                // nonzero.
                if (destAddr == null || destPort == null || destPort == 0) {
                    resultCallback(RESULT_CODE_FAIL, "destAddress or destPort is invalidate")
                    return
                }
            }
            BroadcastType.BROADCAST -> {
                // Only an empty string is replaced; a null destAddr is refused below.
                if (destAddr == "") {
                    // An empty address becomes the limited broadcast address.
                    destAddr = "255.255.255.255"
                }
                // A null destPort is not replaced here, unlike multicast, and is refused.
                if (destPort == 0) {
                    // 广播，使用和监听相同的端口
                    destPort = udpSocket?.config?.listenLocalPort
                }
                if (destAddr == null || destPort == null) {
                    resultCallback(RESULT_CODE_FAIL, "destAddress or destPort is invalidate")
                    return
                }
            }
            BroadcastType.MULTICAST -> {
                // initUdpSocket copied this from destAddress; it replaces destAddr for the send.
                val multicastGroup = udpSocket?.config?.multicastGroup
                if (multicastGroup == null) {
                    resultCallback(RESULT_CODE_FAIL, "Multicast group not configured")
                    return
                }
                destAddr = multicastGroup
                if (destPort == null || destPort == 0) {
                    // 组播，使用和监听相同的端口
                    destPort = udpSocket?.config?.listenLocalPort
                }
            }
        }

        // The send is queued only after all checks pass, so this method returns before sending.
        // The socket's sendMessage receives resultCallback, so the send outcome is not reported by
        // this method directly.
        executor.execute {
            udpSocket?.sendMessage(
                data,
                destAddr!!,
                destPort!!,
                resultCallback
            )
        }
    }

    /**
     * The reference is not cleared, so a later sendUdpMessage passes the null check and reaches
     * the stopped socket.
     */
    fun closeUdpSocket() {
        if (this.udpSocket != null) {
            this.udpSocket?.let {
                it.stop()
            }
        }
    }

    fun isUdpSocketRunning(): Boolean {
        // Returns false when no socket has been created.
        return this.udpSocket?.isRunning ?: false
    }

    fun isUdpSocketExisted(): Boolean {
        return this.udpSocket != null
    }

    fun getSocketInfo(): UdpSocketSession? {
        // Returns null before initialization; otherwise it builds a new snapshot from the socket's
        // current fields and config on each call.
        return this.udpSocket?.let {
            UdpSocketSession(
                socketId = it.socketId,
                broadcastType = it.config.broadcastType.name,
                localAddress = it.localAddress,
                localPort = it.localPort,
                remoteAddress = it.config.destAddress,
                remotePort = it.config.destPort,
                createTime = it.createTime
            )
        }
    }
}
