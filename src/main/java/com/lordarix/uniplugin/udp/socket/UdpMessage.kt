/*
 * Outgoing message fields read by UdpServer.sendUdpMessage, where an empty dataType falls back to
 * the socket config.
 */
package com.lordarix.uniplugin.udp.socket

class UdpMessage (
    var socketId: String? = "",
    var dataType: String? = "", // hex、text、byte
    var data: String? = "",
    var byteData: ByteArray? = null,

    /**
     * 目的服务器地址，非单播协议可以不必填写
     */
    var destAddress: String? = "",

    /**
     * 目的服务器端口，非单播协议可以不必填写
     */
    var destPort: Int? = 0
) {
    /**
     * byteData prints as an array reference, not its bytes.
     */
    override fun toString(): String {
        return """{socketId='$socketId', dataType='$dataType', data='$data', byteData='$byteData', destAddress='$destAddress', destPort=$destPort}"""
    }
}
