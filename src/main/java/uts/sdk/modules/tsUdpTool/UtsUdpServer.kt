/*
 * Wraps a native UdpServer so script-facing types can drive it. initUdpSocket turns a
 * UtsUdpServerConfig into a UdpSocketConfig plus callback, and sendUdpMessage turns a
 * UtsUdpServerSendMessage into a UdpMessage. Native sessions and packets come back converted into
 * UtsUdpSocketSession and UtsUdpServerReceiveMessage. Input rejected here is reported through
 * resultCallback with RESULT_CODE_FAIL, and the native call is then skipped. One UdpServer lives
 * as long as this object, so init, send, close and the status queries all act on the same socket.
 */
package uts.sdk.modules.tsUdpTool

import com.lordarix.uniplugin.udp.common.Constants.DATA_TYPE_BYTE
import com.lordarix.uniplugin.udp.common.Constants.RESULT_CODE_FAIL
import com.lordarix.uniplugin.udp.server.UdpServer
import com.lordarix.uniplugin.udp.socket.BroadcastType
import com.lordarix.uniplugin.udp.socket.UdpMessage
import com.lordarix.uniplugin.udp.socket.UdpSocketCallbackImpl
import com.lordarix.uniplugin.udp.socket.UdpSocketConfig
import com.lordarix.uniplugin.udp.socket.UdpSocketSession

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSNumber
import io.dcloud.uts.toUpperCase

@Suppress("UNCHECKED_CAST")
open class UtsUdpServer {
  private var udpServer: UdpServer = UdpServer()

  /**
   * Null addresses become empty strings and null ports become 0, but broadcastType and createTime
   * are asserted with !!, so a session lacking either throws NullPointerException.
   */
  private fun parseClientSession(clientSession: UdpSocketSession): UtsUdpSocketSession {
    var localAddress = ""
    if (clientSession.localAddress != null) {
      localAddress = clientSession.localAddress!!
    }
    var localPort: Number = 0
    if (clientSession.localPort != null) {
      localPort = UTSNumber.from(clientSession.localPort!!)
    }
    var remoteAddress = ""
    if (clientSession.remoteAddress != null) {
      remoteAddress = clientSession.remoteAddress!!
    }
    var remotePort: Number = 0
    if (clientSession.remotePort != null) {
      remotePort = UTSNumber.from(clientSession.remotePort!!)
    }
    return UtsUdpSocketSession(
      broadcastType = clientSession.broadcastType!!,
      localAddress = localAddress,
      localPort = localPort,
      remoteAddress = remoteAddress,
      remotePort = remotePort,
      createTime = UTSNumber.from(clientSession.createTime!!)
    )
  }

  /**
   * An unknown broadcastType returns before the native server is touched, so the callback built
   * first is simply discarded in that case.
   */
  open fun initUdpSocket(udpConfig: UtsUdpServerConfig, callbackObj: UtsUdpServerCallback?, resultCallback: ((info: UtsErrorMessage) -> Unit)?) {
    var self = this
    // Each packet gets its dataType copied, and exactly one payload field is overwritten: byte
    // packets fill only byteData, and every other type fills only data, leaving the other at its
    // empty default.
    var callback = UdpSocketCallbackImpl(onReceivedData = { receivedClientSession, data ->
      var parseMessage = UtsUdpServerReceiveMessage(
        dataType = data.dataType!!,
        data = "",
        byteData = UTSArray<Number>()
      )
      if (data.dataType == DATA_TYPE_BYTE) {
        parseMessage.byteData = UTSArray.fromNative(data.byteData!!)
      } else {
        parseMessage.data = data.data;
      }

      callbackObj?.onReceivedData?.invoke(
        self.parseClientSession(receivedClientSession), parseMessage
      )
    }, onErrorMsg = { errorStr ->
      if (callbackObj != null) {
        callbackObj?.onErrorStr?.invoke(errorStr)
      }
    })
    val config = UdpSocketConfig()
    // A missing port is passed to the native config as 0; a fractional Number is truncated by
    // toInt.
    config.listenLocalPort = if (udpConfig.listenLocalPort != null) udpConfig.listenLocalPort!!.toInt() else 0
    // dataType is not validated here; the receive path only compares it with DATA_TYPE_BYTE.
    config.dataType = udpConfig.dataType
    // Matching upper-cases first, so "multicast" and "Multicast" both select MULTICAST.
    when (udpConfig.broadcastType.toUpperCase()) {
      "UNICAST" -> {
        config.broadcastType = BroadcastType.UNICAST
      }
      "BROADCAST" -> {
        config.broadcastType = BroadcastType.BROADCAST
      }
      "MULTICAST" -> {
        config.broadcastType = BroadcastType.MULTICAST
      }
      else -> {
        resultCallback?.invoke(UtsErrorMessage(
          code = RESULT_CODE_FAIL,
          msg = "broadcastType not support: ${udpConfig.broadcastType}", 
        ))
        return
      }
    }

    // Group and interface are applied whenever given, whatever broadcastType was chosen; when
    // absent, UdpSocketConfig keeps its own values.
    if (udpConfig.multicastGroup != null) {
      config.multicastGroup = udpConfig.multicastGroup!!
    }

    if (udpConfig.multicastInterfaceAddress != null) {
      config.multicastInterfaceAddress = udpConfig.multicastInterfaceAddress!!
    }

    // The native code and message are repackaged unchanged into UtsErrorMessage.
    this.udpServer.initUdpSocket(config, callback, { error, msg ->
      resultCallback?.invoke(UtsErrorMessage(error, msg))
    })
  }

  /**
   * The payload matching dataType must be non-empty, or RESULT_CODE_FAIL is reported and nothing
   * is sent.
   */
  open fun sendUdpMessage(message: UtsUdpServerSendMessage, resultCallback: ((info: UtsErrorMessage) -> Unit)?) {
    // Starts with empty text, an empty byte array and port 0, so only fields the caller supplies
    // replace them.
    var msgToSend = UdpMessage("", message.dataType, "", ByteArray(0), "", 0);
    var isBinary = message.dataType == DATA_TYPE_BYTE
    if (isBinary) {
      if (message.byteData == null || message.byteData?.length?.toInt() == 0) {
        resultCallback?.invoke(UtsErrorMessage(
          code = RESULT_CODE_FAIL,
          msg = "byteData is empty",
        ))
        return
      }
      val byteData = message.byteData!!
      val byteDataArray = ByteArray(byteData.length.toInt())
      for (i in 0 until byteData.length.toInt()) {
        // toByte keeps the low 8 bits, so 255 becomes -1 and 256 becomes 0; values outside
        // -128..127 wrap instead of failing.
        byteDataArray[i] = byteData[i].toByte()
      }
      msgToSend.byteData = byteDataArray
    } else {
      if (message.data == null || message.data == "") {
        resultCallback?.invoke(UtsErrorMessage(
          code = RESULT_CODE_FAIL,
          msg = "data is empty",
        ))
        return
      }

      msgToSend.data = message.data
    }
    // Without destAddress or destPort the message keeps its empty address or port 0, and the
    // native server handles that.
    if (message.destAddress != null) {
      msgToSend.destAddress = message.destAddress!!
    }
    if (message.destPort != null) {
      msgToSend.destPort = message.destPort!!.toInt()
    }

    this.udpServer.sendUdpMessage(msgToSend, { error, msg ->
      resultCallback?.invoke(
        UtsErrorMessage(
          code = error,
          msg = msg,
        )
      )
    })
  }

  open fun closeUdpSocket() {
    this.udpServer.closeUdpSocket()
  }

  open fun isUdpSocketRunning(): Boolean {
    return this.udpServer.isUdpSocketRunning()
  }

  /**
   * Returns null when the native server has no socket info; otherwise it uses the same conversion
   * as received sessions.
   */
  open fun udpSocketSession(): UtsUdpSocketSession? {
    val socketInfo = this.udpServer.getSocketInfo()
    if (socketInfo == null) {
      return null
    } else {
      return this.parseClientSession(socketInfo)
    }
  }
}
