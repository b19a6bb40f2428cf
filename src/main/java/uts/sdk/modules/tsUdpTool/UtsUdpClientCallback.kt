package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.UTSObject

/**
 * UDP Client Callback
 */
@Suppress("unused")
open class UtsUdpClientCallback (
  /**
   * 收到数据
   */
  var onReceivedData: ((clientSession: UtsUdpSocketSession, clientData: UtsUdpClientReceiveMessage) -> Unit)? = null,

  /**
   * 错误消息
   */
  var onErrorStr: ((errorMessage: String) -> Unit)? = null
) : UTSObject() {

}
