/*
 * Shared result codes, payload type names matched case-insensitively by UdpClient, and the charset
 * name for text payloads.
 */
package com.lordarix.uniplugin.udp.common

object Constants {

    /** 成功 */
    const val RESULT_CODE_SUCCESS = 0
    /** 失败 */
    const val RESULT_CODE_FAIL = 9999

    const val DATA_TYPE_HEX = "hex"
    const val DATA_TYPE_TEXT = "text"
    const val DATA_TYPE_BYTE = "byte"

    const val CHARSETS_UTF_8 = "UTF-8"
}
