package com.lordarix.uniplugin.net.model

/**
 * 网络接口的详细信息。
 *
 * @property name 系统识别的网络接口名称。
 * @property displayName 接口的显示名称。
 * @property status 网络接口状态
 * @property hardwareAddress 接口的硬件地址。
 * @property ipv4Addresses 分配给此接口的所有IPv4地址。
 * @property ipv6Addresses 分配给此接口的所有IPv6地址。
 * @property networkType 网络类型
 * @property cellularClass 蜂窝网络的类型。
 * @property wifiSsidName Wi-Fi的SSID名称
 */
data class NetworkInterfaceInfo(
    val name: String,
    val displayName: String,
    val status: String,
    val hardwareAddress: String,
    val ipv4Addresses: List<String>,
    val ipv6Addresses: List<String>,
    val networkType: String,
    val cellularClass: String,
    val wifiSsidName: String
) {
    override fun toString(): String {
        // Each list is joined with ", ", so two IPv4 addresses print as IPv4='a, b' and an empty
        // list as IPv4=''. hardwareAddress is left out of this output.
        return """{Name='${name} (${displayName})', Status=${status}, IPv4='${ipv4Addresses.joinToString()}', IPv6='${ipv6Addresses.joinToString()}', NetworkType=${networkType}, CellularClass=${cellularClass}, WifiSsidName=${wifiSsidName}}""".trimIndent()
    }
}
