/*
 * Exposes the UDP plugin's log-level setter as a function value, plus a JS-callable function that
 * invokes it.
 */
package uts.sdk.modules.tsUdpTool

import com.lordarix.uniplugin.udp.common.PluginSetting

/**
 * 设置UDP插件日志输出级别
 */
val utsSetUdpPluginLogLevel: (level: String) -> Unit = { level -> PluginSetting.setLogLevel(level) }

@Suppress("unused")
fun utsSetUdpPluginLogLevelByJs(level: String) {
  val fn = utsSetUdpPluginLogLevel
  return fn(level)
}
