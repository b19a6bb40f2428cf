/*
 * Socket modes; UdpSocket binds differently for each mode and UdpServer resolves destinations for
 * each mode.
 */
package com.lordarix.uniplugin.udp.socket

enum class BroadcastType {
    /**
     * 单播：UDP网络链接与指定的目标地址通信
     */
    UNICAST,

    /**
     * 多播：UDP网络链接可以不断收到发送到指定多播地址的消息，需要指定多播地址
     */
    MULTICAST,

    /**
     * 广播：UDP网络链接可以不断收到发送到广播地址255.255.255.255的消息（或者子网广播地址xxx.xxx.xxx.255）
     */
    BROADCAST
}
