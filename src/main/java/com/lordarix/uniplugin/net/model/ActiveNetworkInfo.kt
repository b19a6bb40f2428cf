package com.lordarix.uniplugin.net.model

/**
 * 当前活动网络连接的详细信息。
 *
 * @property transportType 传输类型
 * @property cellularNetworkClass 蜂窝网络的类型。
 * @property isMetered 连接是否为计费网络。`true`表示计费。
 * @property hasInternet 网络是否具有互联网连接。
 * @property dnsServers DNS服务器IP地址列表。
 * @property gateway 网关地址。可能为null。
 */
data class ActiveNetworkInfo(
    val transportType: String,
    var cellularNetworkClass: String,
    val isMetered: Boolean,
    val hasInternet: Boolean,
    val dnsServers: List<String>,
    val gateway: String?
) {
    override fun toString(): String {
        // trimIndent has no effect on this single-line string. An empty DNS list prints as DNS=''
        // and a null gateway prints as Gateway=null.
        return """{Type='${transportType}', Class='$cellularNetworkClass', Metered=${isMetered}, Internet=${hasInternet}, DNS='${dnsServers.joinToString()}', Gateway=${gateway}}""".trimIndent()
    }
}
