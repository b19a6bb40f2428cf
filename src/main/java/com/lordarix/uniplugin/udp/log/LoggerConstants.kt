/*
 * Log level names; Logger matches DEBUG against the setting, ignoring case.
 */
package com.lordarix.uniplugin.udp.log

object LoggerConstants {
    const val LOG_LEVEL_DEBUG: String = "DEBUG"

    const val LOG_LEVEL_OFF: String = "OFF"
}
