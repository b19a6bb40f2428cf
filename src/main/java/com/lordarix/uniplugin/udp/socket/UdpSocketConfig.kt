/*
 * Holds the settings a UdpSocket is created with: data format, delivery mode, local port,
 * multicast group and interface, and a default destination. UdpSocketManager falls back to
 * dataType and the destination fields when a message leaves them unset.
 */
package com.lordarix.uniplugin.udp.socket

class UdpSocketConfig {
    /**
     * Matched case-insensitively against the text, hex and byte type constants when sending, so
     * "TEXT" also selects UTF-8 text.
     */
    var dataType: String = "text"
    var broadcastType: BroadcastType = BroadcastType.UNICAST
    /**
     * 指定本地监听端口
     */
    var listenLocalPort: Int = 0
    /**
     * 广播类型为：BroadcastType.MULTICAST
     * @param multicastGroup 组播地址
     * @param multicastInterfaceAddress 组播地址绑定的网卡地址
     */
    var multicastGroup: String? = null
    var multicastInterfaceAddress: String? = null
    /**
     * 目标地址和端口
     */
    var destAddress: String? = null
    var destPort:Int? = null

    /**
     * Leaves every field at its default, so the mode is unicast and the local port is 0.
     */
    constructor()

    constructor(listenLocalPort: Int, dataType: String, broadcastType: BroadcastType, multicastGroup:String?, multicastInterfaceAddress:String?,
                destAddress: String?, destPort: Int?) {
        this.listenLocalPort = listenLocalPort
        this.dataType = dataType
        this.broadcastType = broadcastType
        this.multicastGroup = multicastGroup
        this.multicastInterfaceAddress = multicastInterfaceAddress
        this.destAddress = destAddress
        this.destPort = destPort
    }
}
