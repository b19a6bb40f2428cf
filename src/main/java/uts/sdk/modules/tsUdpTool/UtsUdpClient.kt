/*
 * Wraps one plugin UDP client and translates between the UTS-facing types and the plugin's own
 * config, message and session types. initUdpSocket builds a UdpSocketConfig from the caller's
 * config, pairs data and error lambdas into the plugin callback object, and hands both to the
 * client. sendUdpMessage checks the payload and copies it into a UdpMessage. Each outcome the
 * plugin reports as a code and a text reaches the caller as a UtsErrorMessage. Sessions come back
 * through parseClientSession.
 */
package uts.sdk.modules.tsUdpTool

import com.lordarix.uniplugin.udp.client.UdpClient
import com.lordarix.uniplugin.udp.common.Constants.DATA_TYPE_BYTE
import com.lordarix.uniplugin.udp.common.Constants.RESULT_CODE_FAIL
import com.lordarix.uniplugin.udp.socket.BroadcastType
import com.lordarix.uniplugin.udp.socket.ClientData
import com.lordarix.uniplugin.udp.socket.UdpMessage
import com.lordarix.uniplugin.udp.socket.UdpSocketCallbackImpl
import com.lordarix.uniplugin.udp.socket.UdpSocketConfig
import com.lordarix.uniplugin.udp.socket.UdpSocketSession

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSNumber
import io.dcloud.uts.compareTo
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toUpperCase

/**
 * UDP Client
 */
@Suppress("unused")
open class UtsUdpClient {
  /**
   * Created once in the constructor; every public method delegates to this same client.
   */
  private var udpClient: UdpClient
  constructor() {
    this.udpClient = UdpClient()
  }

  /**
   * broadcastType and createTime are asserted with !!, so a session lacking either throws; a
   * missing address becomes "" and a missing port becomes 0.
   */
  private fun parseClientSession(clientSession: UdpSocketSession): UtsUdpSocketSession {
    return UtsUdpSocketSession(
      broadcastType = clientSession.broadcastType!!,
      localAddress = if (clientSession.localAddress != null) clientSession.localAddress!! else "",
      localPort = if (clientSession.localPort != null) UTSNumber.from(clientSession.localPort!!) else 0,
      remoteAddress = if (clientSession.remoteAddress != null) clientSession.remoteAddress!! else "",
      remotePort = if (clientSession.remotePort != null) UTSNumber.from(clientSession.remotePort!!) else 0,
      createTime = UTSNumber.from(clientSession.createTime!!)
    )
  }

  /**
   * init client
   */
  fun initUdpSocket(udpConfig: UtsUdpClientConfig, callbackObj: UtsUdpClientCallback?, resultCallback: ((errMsg: UtsErrorMessage) -> Unit)?) {
    // Both payload fields start empty and only the one matching dataType is filled, so a byte
    // message arrives with data "" and a text message with an empty byteData.
    val dataCallback: ((clientSession: UdpSocketSession, clientData: ClientData)->Unit) = {
        clientSession, clientData ->
      val message = UtsUdpClientReceiveMessage(
        dataType = clientData.dataType!!,
        data = "",
        byteData = UTSArray<Number>()
      )
      if (clientData.dataType == DATA_TYPE_BYTE) {
        message.byteData = UTSArray.fromNative(clientData.byteData!!)
      } else {
        message.data = clientData.data
      }

      callbackObj?.onReceivedData?.invoke(parseClientSession(clientSession), message)
    }
    // With a null callbackObj, both received data and error strings are dropped silently.
    val errorCallback: ((errorMessage: String)->Unit) = {
      errorMessage ->
      callbackObj?.onErrorStr?.invoke(errorMessage)
    }
    val callback = UdpSocketCallbackImpl(dataCallback, errorCallback)
    // Converts the plugin's (code, message) pair into the UtsErrorMessage the caller expects.
    val resultCallbackWrap: ((errorCode: Number, errorMessage: String)-> Unit) = {
        errorCode, errorMessage ->
      resultCallback?.invoke(UtsErrorMessage(
        code = errorCode,
        msg = errorMessage
      ))
    }

    val config = UdpSocketConfig()
    config.listenLocalPort = 0 // default is 0, bind local port auto assigned by system
    // Only a positive value overrides the automatic port: 8080 binds 8080, while null, 0 or -1
    // keep 0.
    if (udpConfig.bindLocalPort != null && (udpConfig.bindLocalPort as Number) > 0) {
      // toInt truncates, so 8080.9 binds 8080.
      config.listenLocalPort = udpConfig.bindLocalPort!!.toInt()
    }
    config.dataType = udpConfig.dataType
    // Matching is case-insensitive, so "multicast" selects MULTICAST.
    if (udpConfig.broadcastType.toUpperCase() == "UNICAST") {
      config.broadcastType = BroadcastType.UNICAST
    } else if (udpConfig.broadcastType.toUpperCase() == "BROADCAST") {
      config.broadcastType = BroadcastType.BROADCAST
    } else if (udpConfig.broadcastType.toUpperCase() == "MULTICAST") {
      config.broadcastType = BroadcastType.MULTICAST
      // For multicast, destAddress is used both as the group to join and as the send destination.
      config.multicastGroup = udpConfig.destAddress
    } else {
      // An unknown type is reported through resultCallback, and the method returns before the
      // plugin client is called, so no socket is set up.
      resultCallback?.invoke(UtsErrorMessage(
        code = RESULT_CODE_FAIL,
        msg = "broadcastType not support: ${udpConfig.broadcastType}"
      ))
      return
    }
    config.destAddress = udpConfig.destAddress
    // destPort is also truncated by toInt.
    config.destPort = udpConfig.destPort.toInt()
    this.udpClient.initUdpSocket(config = config, callback = callback, resultCallback = resultCallbackWrap)
  }

  /**
   * 发送UDP数据到服务端
   */
  fun sendUdpMessage(message: UtsUdpServerSendMessage, resultCallback: ((errMsg: UtsErrorMessage) -> Unit)?) {
    // The empty strings and zero-length array are placeholders; only the field matching dataType
    // is replaced below.
    val msg = UdpMessage(
      destAddress = "",
      dataType = message.dataType,
      data = "",
      byteData = ByteArray(0)
    )
    if (message.dataType == DATA_TYPE_BYTE) {
      // Null or zero-length byteData fails through resultCallback without calling the plugin.
      if (message.byteData != null && !numberEquals(message.byteData!!.length, 0)) {
        val bytes = message.byteData
        msg.byteData = ByteArray(bytes!!.length.toInt())
        // Each Number is narrowed with toByte, keeping the low 8 bits: 255 becomes -1 and 256
        // becomes 0.
        for (i in 0 until bytes.length.toInt()) {
          (msg.byteData as ByteArray)[i] = bytes[i].toByte()
        }
      } else {
        resultCallback?.invoke(UtsErrorMessage(
          code = RESULT_CODE_FAIL,
          msg = "byteData is empty"
        ))
        return
      }
    } else {
      // Any dataType other than DATA_TYPE_BYTE is sent as text, and null or "" text is rejected.
      if (message.data != null && message.data != "") {
        msg.data = message.data
      } else {
        resultCallback?.invoke(UtsErrorMessage(
          code = RESULT_CODE_FAIL,
          msg = "data is empty"
        ))
        return
      }
    }
    val resultCallbackWrap: ((errorCode: Number, errorMessage: String)-> Unit) = {
        errorCode, errorMessage ->
        resultCallback?.invoke(UtsErrorMessage(
          code = errorCode,
          msg = errorMessage
        ))
    }
    this.udpClient.sendUdpMessage(message = msg, resultCallback = resultCallbackWrap)
  }

  /**
   * 关闭连接
   */
  fun closeUdpSocket() {
    this.udpClient.closeUdpSocket()
  }

  /**
   * 连接是否仍在保持
   */
  fun isUdpSocketRunning(): Boolean {
    return udpClient.isUdpSocketRunning()
  }

  /**
   * 获取当前建立的会话信息
   */
  fun udpSocketSession(): UtsUdpSocketSession? {
    // Returns null when the plugin reports no session; otherwise converts it with the same rules
    // as received sessions.
    val clientSession = udpClient.getSocketInfo() ?: return null
    return parseClientSession(clientSession)
  }
}
