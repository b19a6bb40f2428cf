/*
 * Exposes UtsUdpServer to JavaScript callers. Each ByJs method copies its JSON-object arguments
 * into the typed classes and calls the inherited method of the same name. UTSCallback results are
 * adapted into Kotlin function types.
 */
package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.UTSCallback

@Suppress("UNCHECKED_CAST")
open class UtsUdpServerByJs : UtsUdpServer() {
  open fun initUdpSocketByJs(udpConfig: UtsUdpServerConfigJSONObject, callbackObj: UtsUdpServerCallbackJSONObject?, resultCallback: UTSCallback?) {
    var createSocketConfig: UtsUdpServerConfig = UtsUdpServerConfig(
      listenLocalPort = udpConfig.listenLocalPort,
      dataType = udpConfig.dataType,
      broadcastType = udpConfig.broadcastType,
      multicastGroup = udpConfig.multicastGroup,
      multicastInterfaceAddress = udpConfig.multicastInterfaceAddress,
      forceSenderUsingBindPort = udpConfig.forceSenderUsingBindPort
    )
    // The lambdas read callbackObj's properties at each call, so replacing a listener after init
    // still takes effect. Without callbackObj, received data and errors are dropped by the base
    // class.
    var callbackObjConvert = if (callbackObj != null) UtsUdpServerCallback(
      onReceivedData = { clientSession, data ->
        callbackObj?.onReceivedData?.invoke(clientSession, data)
      },
      onErrorStr = { errorStr ->
        callbackObj?.onErrorStr?.invoke(errorStr)
      }
    ) else null
    var callbackImpl: ((info: UtsErrorMessage) -> Unit)? = null
    if (resultCallback != null) {
      // the native function wrapper is created once and cached on the callback
      if (resultCallback.fnJS == null) {
        resultCallback.fnJS = fun(info: UtsErrorMessage){
          resultCallback.invoke(info)
        }
      }
      // Because the wrapper is cached in fnJS, repeated calls with the same UTSCallback reuse one
      // function. The cast requires that any fnJS already set has this one-argument signature.
      callbackImpl = resultCallback.fnJS as (info: UtsErrorMessage) -> Unit
    }
    this.initUdpSocket(createSocketConfig, callbackObjConvert, callbackImpl
    )
  }

  open fun sendUdpMessageByJs(message: UtsUdpServerSendMessageJSONObject, resultCallback: UTSCallback?) {
    // Fields are copied as they are; the empty-payload checks happen in sendUdpMessage.
    var sendMessage = UtsUdpServerSendMessage(
      destAddress = message.destAddress,
      destPort = message.destPort,
      dataType = message.dataType,
      data = message.data,
      byteData = message.byteData
    )
    var onResultCallback: ((info: UtsErrorMessage) -> Unit)? = null
    if (resultCallback != null) {
      // the native function wrapper is created once and cached on the callback
      if (resultCallback.fnJS == null) {
        resultCallback.fnJS = fun(info: UtsErrorMessage){
          resultCallback.invoke(info)
        }
      }
      onResultCallback = resultCallback.fnJS as (info: UtsErrorMessage) -> Unit
    }
    this.sendUdpMessage(sendMessage, onResultCallback)
  }

  /**
   * These methods only delegate to the inherited ones under ByJs names.
   */
  open fun closeUdpSocketByJs() {
    this.closeUdpSocket()
  }

  open fun isUdpSocketRunningByJs(): Boolean {
    return this.isUdpSocketRunning()
  }

  open fun udpSocketSessionByJs(): UtsUdpSocketSession? {
    return this.udpSocketSession()
  }
}
