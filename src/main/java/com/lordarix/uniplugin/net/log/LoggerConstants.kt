/*
 * Log level names; Logger prints only when the setting equals DEBUG.
 */
package com.lordarix.uniplugin.net.log

object LoggerConstants {
    const val LOG_LEVEL_OFF = "OFF"
    const val LOG_LEVEL_DEBUG = "DEBUG"
}
