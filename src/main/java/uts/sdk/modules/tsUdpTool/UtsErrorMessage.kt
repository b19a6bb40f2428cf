package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 错误消息
 */
open class UtsErrorMessage (
  /**
   * 错误码
   */
  @field:JsonNotNull
  var code: Number,

  /**
   * 错误消息
   */
  @field:JsonNotNull
  var msg: String
) : UTSObject() {

}
