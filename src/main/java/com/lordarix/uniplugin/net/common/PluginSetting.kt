/*
 * Holds the plugin-wide log level as text, starting at OFF. setLogLevel updates it only for DEBUG
 * or OFF, ignores empty input, and logs any other value.
 */
package com.lordarix.uniplugin.net.common

import com.lordarix.uniplugin.net.log.Logger

/**
 * 插件的全局配置
 */
object PluginSetting {

    /**
     * 日志级别
     */
    var logLevelString:String = "OFF"

    /**
     * Accepts DEBUG or OFF in any letter case and stores the text as given, so "debug" stays
     * lowercase. An invalid value is logged and the previous level is kept.
     */
    fun setLogLevel(level:String) {
        // An empty string is a silent no-op, unlike an invalid value, which is logged.
        if (level.length==0) {
            return
        }
        if (!isLogLevelValid(level)) {
            Logger.error("log level is not valid: ${level}")
            return
        }
        logLevelString = level
    }

    private fun isLogLevelValid(level: String):Boolean {
        if ("DEBUG".equals(level, true)) {
            return true
        }
        if ("OFF".equals(level, true)) {
            return true
        }
        return false
    }
}
