package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * UDP Client Callback
 */
@Suppress("unused")
open class UtsUdpClientCallbackJSONObject : UTSJSONObject() {
  /**
   * 收到数据
   */
  var onReceivedData: UTSCallback? = null

  /**
   * 错误消息
   */
  var onErrorStr: UTSCallback? = null


}
