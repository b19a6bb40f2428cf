/*
 * Shared result codes (0 success, 9999 failure) and the network type labels that NetworkInfoHelper
 * returns as plain strings.
 */
package com.lordarix.uniplugin.net.common

object Constants {
    const val RESULT_CODE_FAIL = 9999
    const val RESULT_CODE_SUCCESS = 0

    const val NETWORK_TYPE_CELLULAR = "Cellular" // 手机蜂窝网络
    const val NETWORK_TYPE_WIFI = "WiFi" // WIFI网络
    const val NETWORK_TYPE_VPN = "VPN" // VPN
    const val NETWORK_TYPE_ETHERNET = "Ethernet" // 手机以太网络
    const val NETWORK_TYPE_DUMMY = "Dummy" // 虚假网络
    const val NETWORK_TYPE_TUNNEL = "Tunnel" // 隧道网络
    const val NETWORK_TYPE_LOOPBACK = "Loopback" // 回环网络
    const val NETWORK_TYPE_UNKNOWN = "Unknown" // 未知网络
}
