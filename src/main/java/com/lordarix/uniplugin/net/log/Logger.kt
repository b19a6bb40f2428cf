/*
 * Writes console messages prefixed with the plugin tag only while PluginSetting.logLevelString
 * equals DEBUG, ignoring case; any other level prints nothing.
 */
package com.lordarix.uniplugin.net.log

import com.lordarix.uniplugin.net.common.PluginSetting
import io.dcloud.uts.console

object Logger {
    private const val TAG = "NET_TOOL_PLUGIN"

    fun info(text: String) {
        if (PluginSetting.logLevelString.equals(LoggerConstants.LOG_LEVEL_DEBUG, ignoreCase = true)) {
            console.log("[${TAG}] ${text}")
        }
    }

    fun error(text: String) {
        // Uses the same DEBUG check and console.log call as info, so error text is also dropped at
        // other levels.
        if (PluginSetting.logLevelString.equals(LoggerConstants.LOG_LEVEL_DEBUG, ignoreCase = true)) {
            console.log("[${TAG}] ${text}")
        }
    }
}
