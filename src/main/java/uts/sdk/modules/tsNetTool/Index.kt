/*
 * Exposes a function value and a plain-function wrapper that both pass a log level string to
 * PluginSetting.
 */
package uts.sdk.modules.tsNetTool

import com.lordarix.uniplugin.net.common.PluginSetting

/**
 * 设置插件的日志等级
 */
val utsSetNetPluginLogLevel : (level: String)->Unit = { level ->
    PluginSetting.setLogLevel(level)
}

fun utsSetNetPluginLogLevelByJs(level: String) {
    utsSetNetPluginLogLevel(level);
}
