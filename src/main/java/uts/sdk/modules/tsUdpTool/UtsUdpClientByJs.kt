/*
 * Adapts UtsUdpClient for JS callers by copying JSON-object configs and messages into the typed
 * classes. It turns JS callbacks into Kotlin lambdas, then forwards to the inherited methods; it
 * keeps no state of its own.
 */
package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.UTSCallback

/**
 * UDP Client for JS
 */
 @Suppress("unused")
 open class UtsUdpClientByJs: UtsUdpClient {
  constructor(): super() {

  }

  fun initUdpSocketByJs(udpConfig: UtsUdpClientConfigJSONObject, callbackObj: UtsUdpClientCallbackJSONObject?, resultCallback: UTSCallback?) {
    // Reading a lateinit field that was never set on the JSON object throws
    // UninitializedPropertyAccessException here.
    var config: UtsUdpClientConfig = UtsUdpClientConfig(broadcastType = udpConfig.broadcastType, dataType = udpConfig.dataType, destAddress = udpConfig.destAddress, destPort = udpConfig.destPort, bindLocalPort = udpConfig.bindLocalPort)
    val callback: UtsUdpClientCallback? = if (callbackObj != null) {
      // Each lambda forwards to the matching JS callback if present; the trailing null is
      // discarded because the expected return type is Unit.
      UtsUdpClientCallback(onReceivedData = { clientSession, clientData ->
        callbackObj?.onReceivedData?.invoke(clientSession, clientData); (null)
      }, onErrorStr = { errorMessage ->
        callbackObj?.onErrorStr?.invoke(errorMessage); (null)
      })
    } else {
      null
    }
    var resultCallbackWrap: ((errMsg: UtsErrorMessage) -> Unit)? = null
    if (resultCallback != null) {
      // reuse the wrapper cached on the JS callback
      if (resultCallback.fnJS == null) {
        // The wrapper is created once and stored on the UTSCallback, so passing the same JS
        // callback again reuses that function.
        resultCallback.fnJS = fun (errMsg: UtsErrorMessage) {
          resultCallback.invoke(errMsg);
        }
      }
      // The cast succeeds only if fnJS holds a one-argument function; send uses the same slot with
      // the same shape, so one callback can serve both.
      resultCallbackWrap = resultCallback.fnJS as (errMsg: UtsErrorMessage) -> Unit
    }
    this.initUdpSocket(udpConfig = config, callbackObj = callback, resultCallback = resultCallbackWrap)
  }

  /**
   * 发送UDP数据到服务端
   */
  fun sendUdpMessageByJs(message: UtsUdpServerSendMessageJSONObject, resultCallback: UTSCallback?) {
    // destAddress and destPort are copied across, but the inherited sendUdpMessage reads only
    // dataType, data and byteData.
    var msg = UtsUdpServerSendMessage(destAddress = message.destAddress, destPort = message.destPort, dataType = message.dataType, data = message.data, byteData = message.byteData)
    var resultCallbackWrap: ((errMsg: UtsErrorMessage) -> Unit)? = null
    if (resultCallback != null) {
      // reuse the wrapper cached on the JS callback
      if (resultCallback.fnJS == null) {
        resultCallback.fnJS = fun (errMsg: UtsErrorMessage) {
          resultCallback.invoke(errMsg);
        }
      }
      resultCallbackWrap = resultCallback.fnJS as (errMsg: UtsErrorMessage) -> Unit
    }
    this.sendUdpMessage(message = msg, resultCallback = resultCallbackWrap)
  }

  fun closeUdpSocketByJs() {
    closeUdpSocket()
  }

  fun isUdpSocketRunningByJs(): Boolean {
    return isUdpSocketRunning()
  }

  fun udpSocketSessionByJs(): UtsUdpSocketSession? {
    return udpSocketSession()
  }
 }
