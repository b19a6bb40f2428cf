/*
 * A plain mutable holder; all three fields start null until set.
 */
package com.lordarix.uniplugin.udp.socket

/**
 * 收到的UDP数据：dataType为byte时用byteData，text和hex时用data
 */
class ClientData {
    var dataType: String? = null
    var data: String? = null
    var byteData: ByteArray? = null
}
