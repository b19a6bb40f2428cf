package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * UDP Client Config
 */
@Suppress("unused")
open class UtsUdpClientConfig (
  /**
   * 广播类型，支持：UNICAST（单播）、BROADCAST（广播）、MULTICAST（组播）
   */
  @field:JsonNotNull
  var broadcastType: String,

  /**
   * 数据类型，支持：string（字符串）、byte（字节）
   */
  @field:JsonNotNull
  var dataType: String,

  /**
   * 目标地址，如果broadcastType为MULTICAST则此字段填写多播IP
   */
  @field:JsonNotNull
  var destAddress: String,

  /**
   * 目标端口
   */
  @field:JsonNotNull
  var destPort: Number,

  /**
   * 绑定本地端口，默认：系统自动分配
   */
  var bindLocalPort: Number? = null
) : UTSObject() {

}
