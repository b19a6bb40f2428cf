/*
 * Keeps every open UdpSocket in a map under a string id and routes create, send, query and close
 * calls to the socket with that id. A send first turns the message into bytes using its own data
 * type or the socket's. It then fills the target address and port from the message or the socket's
 * config, adjusts them for the delivery mode, and hands the send to a shared thread pool. Each
 * failure is reported through resultCallback with RESULT_CODE_FAIL and a short message.
 */
package com.lordarix.uniplugin.udp.socket

import com.lordarix.uniplugin.udp.common.Constants.CHARSETS_UTF_8
import com.lordarix.uniplugin.udp.common.Constants.DATA_TYPE_BYTE
import com.lordarix.uniplugin.udp.common.Constants.DATA_TYPE_HEX
import com.lordarix.uniplugin.udp.common.Constants.DATA_TYPE_TEXT
import com.lordarix.uniplugin.udp.common.Constants.RESULT_CODE_FAIL
import com.lordarix.uniplugin.udp.log.Logger
import com.lordarix.uniplugin.udp.util.HexUtil
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 方便管理及查看
 */
class UdpSocketManager {
    /**
     * Keyed by the caller's key or a generated id, and reads may run while other threads change
     * it.
     */
    private val listeners = ConcurrentHashMap<String, UdpSocket>()
    /**
     * Cached pool handed to each UdpSocket it creates and also used to run every send off the
     * calling thread.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    private var nextListenerId = 1

    private fun getNewListenerId(): String {
        // Wraps back to 1 instead of overflowing, so the first call gives "udp-socket-1" and the
        // counter never reaches negative values.
        if (nextListenerId == Int.MAX_VALUE) {
            nextListenerId = 1
        }
        return "udp-socket-"+(nextListenerId++)
    }

    fun createUdpSocket(key: String, config: UdpSocketConfig, callback: UdpSocketCallback, resultCallback: (errCode:Int, errMessage:String) -> Unit) {
        // An empty key asks for a generated id, and any other key is used as given.
        val socketId = if (key != "") key else getNewListenerId()
        // A duplicate id is refused and the existing socket is left running.
        if (listeners.containsKey(socketId)) {
            Logger.error("Socket with key '$socketId' already exists, please close it first")
            resultCallback.invoke(RESULT_CODE_FAIL, "Socket with key '$socketId' already exists, please close it first")
            return
        }
        val listener = UdpSocket(socketId, config, callback, executor)
        // The socket is stored before setupListener runs, and setupListener gets resultCallback to
        // report its own outcome.
        listeners[socketId] = listener
        listener.setupListener(resultCallback)
    }

    fun sendUdpMessage(message: UdpMessage, resultCallback: (errCode:Int, errMessage:String) -> Unit) {
        val socketId = message.socketId
        val listener = listeners[socketId]
        if (listener == null) {
            Logger.error("Socket with key '$socketId' not found")
            resultCallback.invoke(RESULT_CODE_FAIL, "Socket with key '$socketId' not found")
            return
        }
        // The message's type wins, and only a null or empty type falls back to the socket config.
        var dataType = if (message.dataType.isNullOrEmpty()) listener.config.dataType else message.dataType

        // 先处理待发送的数据
        var dataBytes: ByteArray? = null
        if (DATA_TYPE_HEX.equals(dataType, ignoreCase = true)) {
            if (message.data.isNullOrEmpty()) {
                resultCallback.invoke(RESULT_CODE_FAIL, "data is empty")
                return
            }
            // Hex text is converted to raw bytes, and an empty result is caught by the size check
            // below.
            dataBytes = HexUtil.hexToBytes(message.data!!)
        } else if (DATA_TYPE_TEXT.equals(dataType, ignoreCase = true)) {
            try {
                if (message.data.isNullOrEmpty()) {
                    resultCallback.invoke(RESULT_CODE_FAIL, "data is empty")
                    return
                }
                dataBytes = message.data!!.toByteArray(Charset.forName(CHARSETS_UTF_8))
            } catch (e: UnsupportedEncodingException) {
                Logger.error(e.message)
            }
        } else if (DATA_TYPE_BYTE.equals(dataType, ignoreCase = true)) {
            // Raw bytes are taken as given, and a null or empty array is refused by the next
            // check.
            dataBytes = message.byteData
        } else {
            resultCallback.invoke(RESULT_CODE_FAIL, "data type is not support")
            return
        }

        // Shared guard for all three types, for example byte type with byteData null, or hex input
        // that yields zero bytes.
        if (dataBytes == null || dataBytes.size == 0) {
            resultCallback.invoke(RESULT_CODE_FAIL, "data is empty")
            return
        }

        // 处理目标地址和端口
        var address = message.destAddress
        var port = message.destPort
        if (address == null) {
            address = listener.config.destAddress
        }
        if (port == null) {
            port = listener.config.destPort
        }
        when (listener.config.broadcastType) {
            BroadcastType.UNICAST -> {
                // Port 0 counts as unset here, because unicast has no other fallback for the port.
                if (address == null || port == null || port==0) {
                    resultCallback.invoke(RESULT_CODE_FAIL, "destAddress or destPort is invalidate")
                    return
                }
            }
            BroadcastType.MULTICAST -> {
                // 多播类型，广播到多播组
                val multicastGroup = listener.config.multicastGroup
                if (multicastGroup == null) {
                    resultCallback.invoke(RESULT_CODE_FAIL, "Multicast group not configured")
                    return
                }
                // The address is always replaced by the group. For example, port 0 with
                // listenLocalPort 5000 sends to the group on port 5000.
                address = multicastGroup
                if (port==null || port==0) {
                    port = listener.config.listenLocalPort
                }
            }
            BroadcastType.BROADCAST -> {
                // 广播类型，广播地址
                if (address == "") {
                    // An empty address becomes the limited broadcast address, and any other
                    // address is used unchanged.
                    address = "255.255.255.255"
                }
                // Only zero falls back to the listen port; a null address or port is refused.
                if (port==0) {
                    port = listener.config.listenLocalPort
                }
                if (address == null || port == null) {
                    resultCallback.invoke(RESULT_CODE_FAIL, "destAddress or destPort is invalidate")
                    return
                }
            }
        }
        // Sending runs asynchronously, so this method returns before the packet goes out and
        // resultCallback is called from a pool thread.
        executor.execute {
            listener.sendMessage(dataBytes, address!!, port!!, resultCallback)
        }
    }

    /**
     * 关闭Socket释放资源
     */
    fun closeUdpSocket(socketId: String) {
        val listener = listeners[socketId]
        if (listener != null) {
            // The socket is stopped before its entry is removed, and an unknown id does nothing.
            listener.stop()
            listeners.remove(socketId)
        }
    }

    fun isUdpSocketRunning(socketId: String): Boolean {
        val listener = listeners[socketId]
        // False both for an unknown id and for a known socket that is not running.
        return listener?.isRunning ?: false
    }

    fun isUdpSocketExisted(socketId: String):Boolean {
        return listeners.containsKey(socketId)
    }

    fun getSocketInfo(socketId:String):UdpSocketSession?{
        val listener = listeners[socketId]
        listener?.let {
            // The remote fields come from the configured destination, not from any per-message
            // address.
            return UdpSocketSession(listener.socketId, listener.config.broadcastType.name, listener.localAddress, listener.localPort,
                listener.config.destAddress, listener.config.destPort, listener.createTime);
        }
        return null
    }

    fun getAllSocket():List<UdpSocketSession>{
        val sockets = ArrayList<UdpSocketSession>()
        // Iterating a ConcurrentHashMap does not throw if sockets are added or closed meanwhile,
        // though the list may miss or include them.
        listeners.values.forEach { listener->
            sockets.add(UdpSocketSession(listener.socketId, listener.config.broadcastType.name, listener.localAddress, listener.localPort,
                listener.config.destAddress, listener.config.destPort, listener.createTime))
        }
        return sockets
    }

    /**
     * 关闭所有Socket释放资源
     */
    fun closeAllSocket() {
        val listeners = listeners.values
        for (listener in listeners) {
            listener.stop()
        }
        // Clears the map after stopping sockets, but the shared executor stays usable for new
        // sockets.
        this.listeners.clear()
    }
}
