/*
 * Carries one network interface's name, status, IPv4 and IPv6 address arrays, network type,
 * cellular class and Wi-Fi SSID, each field marked @JsonNotNull.
 */
package uts.sdk.modules.tsNetTool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class UtsNetworkInterfaceInfo(
    @JsonNotNull var name: String,

    @JsonNotNull var status: String,

    @JsonNotNull var ipv4Addresses: UTSArray<String>,

    @JsonNotNull var ipv6Addresses: UTSArray<String>,

    @JsonNotNull var networkType: String,

    @JsonNotNull var cellularNetworkClass: String,

    @JsonNotNull var wifiSsidName: String,
) : UTSObject() {
}
