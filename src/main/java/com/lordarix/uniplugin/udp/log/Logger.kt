/*
 * Gates plugin console output on the configured log level: both info and error print the tagged
 * text only when PluginSetting.logLevelString equals DEBUG, ignoring case, so any other value
 * silences them.
 */
package com.lordarix.uniplugin.udp.log

import com.lordarix.uniplugin.udp.common.PluginSetting
import io.dcloud.uts.console

object Logger {
    private val TAG = "UDP_TOOL_PLUGIN"
    fun info(text: String?) {
        if (LoggerConstants.LOG_LEVEL_DEBUG.equals(
                PluginSetting.logLevelString,
                true
            )
        ) {
            console.log("[$TAG] $text")
        }
    }

    fun error(text: String?) {
        if (LoggerConstants.LOG_LEVEL_DEBUG.equals(
                PluginSetting.logLevelString,
                true
            )
        ) {
            console.log("[$TAG] $text")
        }
    }
}
