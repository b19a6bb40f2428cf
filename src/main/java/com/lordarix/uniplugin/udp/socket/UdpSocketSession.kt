/*
 * Describes one socket for code outside the plugin. UdpSocketManager fills it from the socket's
 * id, mode name, local endpoint, configured destination and creation time, and it is also passed
 * to receive callbacks.
 */
package com.lordarix.uniplugin.udp.socket

/**
 * 用于插件外部查看的Socket会话
 */
class UdpSocketSession(
    var socketId: String?,
    var broadcastType: String?,
    var localAddress: String?,
    var localPort: Int?,
    var remoteAddress: String?,
    var remotePort: Int?,
    var createTime:Long?
) {
    /**
     * Builds brace-wrapped text with string fields quoted, so a null socketId prints as
     * socketId='null'.
     */
    override fun toString(): String {
        return ("{" +
                "socketId='" + socketId + '\'' +
                ", broadcastType='" + broadcastType + '\'' +
                ", localAddress='" + localAddress + '\'' +
                ", localPort=" + localPort +
                ", remoteAddress='" + remoteAddress + '\'' +
                ", remotePort=" + remotePort +
                ", createTime=" + createTime +
                '}')
    }
}
