package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.UTSJSONObject

/**
 * UDP Client Config
 */
@Suppress("unused")
open class UtsUdpClientConfigJSONObject : UTSJSONObject() {
  /**
   * 广播类型，支持：UNICAST（单播）、BROADCAST（广播）、MULTICAST（组播）
   */
  lateinit var broadcastType: String

  /**
   * 数据类型，支持：string（字符串）、byte（字节）
   */
  lateinit var dataType: String

  /**
   * 目标地址，如果broadcastType为MULTICAST则此字段填写多播IP
   */
  lateinit var destAddress: String

  /**
   * 目标端口
   */
  lateinit var destPort: Number

  /**
   * 绑定本地端口，默认：系统自动分配
   */
  var bindLocalPort: Number? = null


}
