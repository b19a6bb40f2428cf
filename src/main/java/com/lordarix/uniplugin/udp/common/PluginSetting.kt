/*
 * Stores the plugin's log level string, which defaults to OFF. setLogLevel ignores an empty
 * argument and logs and rejects anything other than DEBUG or OFF in any letter case. It stores an
 * accepted value with its original case.
 */
package com.lordarix.uniplugin.udp.common

import com.lordarix.uniplugin.udp.log.Logger

object PluginSetting {

    // 支持的日志级别字符串参数：DEBUG（调试模式）/ OFF（关闭打印）
    public var logLevelString: String = "OFF"

    fun setLogLevel(level: String) {
        if (level.length == 0) {
            return
        }
        if (!isLogLevelValid(level)) {
            Logger.error("log level is not valid: " + level)
            return
        }
        logLevelString = level
    }

    private fun isLogLevelValid(level: String): Boolean {
        if ("DEBUG".equals(level, true)) {
            return true
        }
        if ("OFF".equals(level, true)) {
            return true
        }
        return false
    }
}
