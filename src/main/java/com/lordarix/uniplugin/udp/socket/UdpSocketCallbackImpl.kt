/*
 * Adapts two lambdas to UdpSocketCallback: received data is passed on after a non-null assertion,
 * and a null error arrives as empty text.
 */
package com.lordarix.uniplugin.udp.socket

class UdpSocketCallbackImpl constructor(
    private var onReceivedData:(UdpSocketSession, ClientData)-> Unit,
    private var onErrorMsg:(String)->Unit
) : UdpSocketCallback {

    override fun onMessageReceived(session: UdpSocketSession, data: ClientData?) {
        onReceivedData(session, data!!)
    }

    override fun onError(error: String?) {
        onErrorMsg(error ?: "")
    }
}
