/*
 * Receives decoded datagrams from UdpSocket's receive loop on an executor thread, plus error text.
 */
package com.lordarix.uniplugin.udp.socket

interface UdpSocketCallback {
    /**
     * 收到UDP消息
     */
    fun onMessageReceived(session: UdpSocketSession, data: ClientData?)

    /**
     * 出错
     */
    fun onError(error: String?)
}
