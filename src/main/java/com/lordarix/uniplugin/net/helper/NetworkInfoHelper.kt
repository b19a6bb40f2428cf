/*
 * Builds descriptions of network interfaces and of the default network from
 * java.net.NetworkInterface and Android's ConnectivityManager. getAllNetworkInterfaces enumerates
 * every interface and resolves its type from ConnectivityManager transports first and name
 * patterns second. It marks the interface on the default network's link as Active and asks
 * getActiveNetworkInfo for that interface's mobile class. getActiveNetworkInfo adds metering,
 * internet capability, DNS servers and the default gateway. Only the Context is kept, every call
 * queries the system services afresh, and SSID and mobile class depend on location and phone-state
 * permissions.
 */
package com.lordarix.uniplugin.net.helper

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.lordarix.uniplugin.net.common.Constants
import com.lordarix.uniplugin.net.log.Logger
import com.lordarix.uniplugin.net.model.ActiveNetworkInfo
import com.lordarix.uniplugin.net.model.NetworkInterfaceInfo
import com.lordarix.uniplugin.net.util.WifiUtils
import java.net.NetworkInterface
import java.net.SocketException

class NetworkInfoHelper(private val context: Context) {

    /**
     * The SocketException can only come from enumerating interfaces, which runs outside the
     * per-interface try. A failure inside the loop is logged instead and only drops that interface
     * from the result.
     */
    @Throws(SocketException::class)
    fun getAllNetworkInterfaces(): List<NetworkInterfaceInfo> {
        // Resolved once before the loop so every interface is compared with the same link name.
        // When it is null (no default network or no link properties), every interface is Inactive.
        val activeInterfaceName = getActiveInterfaceName()
        val interfaces = NetworkInterface.getNetworkInterfaces()?.toList() ?: emptyList<NetworkInterface>()
        val result = mutableListOf<NetworkInterfaceInfo>()

        for (networkInterface in interfaces) {
            Logger.info("query information for network interface: ${networkInterface.name}")
            try {
                val name = networkInterface.name
                val displayName = networkInterface.displayName
                // Formats each MAC byte as two uppercase hex digits joined by colons, e.g. bytes
                // 0x0A, 0xFF become "0A:FF". An interface without a readable address, such as
                // loopback, gets an empty string.
                val hardwareAddress = networkInterface.hardwareAddress?.joinToString(":") {
                    String.format("%02X", it)
                } ?: ""

                // Addresses are split by their text form: a dot means IPv4, a colon means IPv6.
                // Loopback addresses are dropped from both lists, so lo normally ends up with two
                // empty lists.
                val ipv4Addresses = networkInterface.inetAddresses.toList()
                    .filter { !it.isLoopbackAddress && it.hostAddress?.contains('.') == true }
                    .map { it.hostAddress ?: "" }

                val ipv6Addresses = networkInterface.inetAddresses.toList()
                    .filter { !it.isLoopbackAddress && it.hostAddress?.contains(':') == true }
                    .map { it.hostAddress ?: "" }

                val type = getNetworkTypeForInterface(name)
                val isActive = activeInterfaceName != null && name == activeInterfaceName
                val state = if (isActive) "Active" else "Inactive"
                val cellularNetworkClass = if (isActive) {
                    // Only the active interface gets a mobile class; if getActiveNetworkInfo
                    // returns null here the class stays empty and the interface is still listed.
                    getActiveNetworkInfo()?.cellularNetworkClass ?: ""
                } else { ""}

                // Stays empty for non-WiFi types or without location permission. The SSID is read
                // for every interface classified as WiFi, not only the active one.
                var wifiHotspotName = ""
                if (type == Constants.NETWORK_TYPE_WIFI) {
                    if (checkPermissions()) {
                        // 需要权限：ACCESS_FINE_LOCATION，否则无法获得连接的WIFI热点名称
                        wifiHotspotName = WifiUtils.getConnectedSSID(context) ?: ""
                    } else {
                        Logger.error("警告：未开启定位权限，无法获取WIFI热点名称")
                    }
                }

                // displayName is forced non-null; a null throws, is caught below, and the
                // interface is left out of the result.
                val networkInterfaceInfo = NetworkInterfaceInfo(
                    name = name,
                    displayName = displayName!!,
                    status = state,
                    hardwareAddress = hardwareAddress,
                    ipv4Addresses = ipv4Addresses,
                    ipv6Addresses = ipv6Addresses,
                    networkType = type,
                    cellularClass = cellularNetworkClass,
                    wifiSsidName = wifiHotspotName
                )
                Logger.info("network info: ${networkInterfaceInfo}")
                result.add(networkInterfaceInfo)
            } catch (e: Exception) {
                Logger.error("query information error: ${e.message}")
            }
        }

        return result
    }

    /**
     * Returns the interface name of the default network's link, or null when there is no default
     * network or its link properties are unavailable.
     */
    private fun getActiveInterfaceName(): String? {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork ?: return null
        val linkProperties = connectivityManager.getLinkProperties(activeNetwork) ?: return null
        return linkProperties.interfaceName
    }

    /**
     * Scans every ConnectivityManager network whose link uses this interface name. The first match
     * with a recognised transport decides. Matches with no capabilities, or only other transports,
     * fall through so a later network can still classify the interface. If none decides, name
     * patterns are used.
     */
    private fun getNetworkTypeForInterface(interfaceName: String): String {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networks = connectivityManager.allNetworks

        for (network in networks) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
            val linkProperties = connectivityManager.getLinkProperties(network)

            if (linkProperties?.interfaceName == interfaceName) {
                val type = if (networkCapabilities == null) {
                    Constants.NETWORK_TYPE_UNKNOWN
                } else {
                    // 检查传输类型
                    when {
                        // WiFi, including WiFi Aware, is tested first, so a network reporting both
                        // WiFi and VPN transports is labelled WiFi. VPN wins only when none of the
                        // earlier transports is present.
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
                        -> Constants.NETWORK_TYPE_WIFI
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        -> Constants.NETWORK_TYPE_CELLULAR
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        -> Constants.NETWORK_TYPE_ETHERNET
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                        -> Constants.NETWORK_TYPE_VPN
                        else -> Constants.NETWORK_TYPE_UNKNOWN
                    }
                }
                // 未知类型时继续查找其他匹配的网络
                if (type != Constants.NETWORK_TYPE_UNKNOWN) {
                    return type
                }
            }
        }

        // 通过接口名字判断网络类型
        return getNetworkTypeForInterfaceByName(interfaceName)
    }

    // 使用接口名字判断网络接口类型
    private fun getNetworkTypeForInterfaceByName(interfaceName: String): String {
        // Branches are tried top to bottom, and matches() must cover the whole name. So wlan0 is
        // WiFi, rmnet_data1 is Cellular through the rmnet_data alternative, and lo0 is Unknown
        // because only exactly lo is Loopback.
        return when {
            // WiFi接口：wlan开头，AP模式下可能为ap开头，WiFi直连可能为p2p开头
            interfaceName.matches("^(wlan|ap|p2p)\\d*".toRegex()) -> Constants.NETWORK_TYPE_WIFI
            // 移动网络接口（类似rmnet的可能是移动网络）
            interfaceName.matches("^(rmnet|ccmni|wwan|pdp|r_rmnet_data|umts|rmnet_data)\\d*".toRegex()) -> Constants.NETWORK_TYPE_CELLULAR
            // eth开头且带有私有地址的接口视为蜂窝网络
            interfaceName.startsWith("eth") && isCellularInterface(interfaceName)
                                                                        -> Constants.NETWORK_TYPE_CELLULAR
            interfaceName.matches("^(eth|usb)\\d*".toRegex())
                                                                        -> Constants.NETWORK_TYPE_ETHERNET
            interfaceName.matches("^(tun|ppp|tap)\\d*".toRegex())
                                                                        -> Constants.NETWORK_TYPE_VPN
            // 虚拟接口
            interfaceName.matches("^(dummy)\\d*".toRegex())             -> Constants.NETWORK_TYPE_DUMMY
            // 本地回环接口
            interfaceName == "lo"                                       -> Constants.NETWORK_TYPE_LOOPBACK
            // Names such as v4-rmnet_data0 miss the anchored cellular pattern because of the v4-
            // prefix, so they are caught here by substring.
            interfaceName.contains("v4-rmnet")                          -> Constants.NETWORK_TYPE_CELLULAR  // 蜂窝网络
            interfaceName.contains("ip6tnl")                            -> Constants.NETWORK_TYPE_TUNNEL // 隧道接口
            else                                                        -> Constants.NETWORK_TYPE_UNKNOWN
        }
    }

    /**
     * True when any address on the eth interface is site-local or its text starts with 10.,
     * 192.168. or 172.16. An unknown interface name or any lookup error yields false.
     */
    private fun isCellularInterface(interfaceName: String): Boolean {
        if (!interfaceName.startsWith("eth")) {
            return false
        }

        try {
            val networkInterface = NetworkInterface.getByName(interfaceName)
            val intfAddrs = networkInterface.inetAddresses
            if (intfAddrs != null) {
                for (address in intfAddrs) {
                    if (address.isSiteLocalAddress || address.hostAddress?.startsWith("10.") == true ||
                        address.hostAddress?.startsWith("192.168.") == true ||
                        address.hostAddress?.startsWith("172.16.") == true) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            // ignore
        }
        return false
    }

    /**
     * Describes only the default network. Returns null when there is none or its capabilities
     * cannot be read. Missing link properties only leave the DNS list empty and the gateway null.
     */
    fun getActiveNetworkInfo(): ActiveNetworkInfo? {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork ?: return null
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            ?: return null

        val linkProperties = connectivityManager.getLinkProperties(activeNetwork)

        // WiFi Aware is not tested here, unlike the per-interface lookup, so a network with only
        // that transport becomes Unknown.
        val type = when {
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ->
                Constants.NETWORK_TYPE_WIFI
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ->
                Constants.NETWORK_TYPE_CELLULAR
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ->
                Constants.NETWORK_TYPE_ETHERNET
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ->
                Constants.NETWORK_TYPE_VPN
            else -> Constants.NETWORK_TYPE_UNKNOWN
        }

        // The mobile generation is read only for cellular, so every other type carries an empty
        // class.
        val mobileCls = if (type == Constants.NETWORK_TYPE_CELLULAR) {
            getActiveMobileNetworkClass()
        } else ""

        val dnsServers = linkProperties?.dnsServers?.map { it.hostAddress } ?: emptyList()
        val defaultRoute = linkProperties?.routes?.find { it.isDefaultRoute }?.gateway?.hostAddress

        return ActiveNetworkInfo(
            type,
            mobileCls,
            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED),
            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET),
            dnsServers,
            defaultRoute
        )
    }

    /**
     * Returns an empty string without READ_PHONE_STATE but "Unknown" for unlisted radio types such
     * as 1xRTT. This separates a missing permission from an unrecognised technology.
     */
    private fun getActiveMobileNetworkClass(): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return ""
        }
        return when (telephonyManager.dataNetworkType) {
            TelephonyManager.NETWORK_TYPE_NR -> "5G"
            TelephonyManager.NETWORK_TYPE_LTE -> "4G"
            TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_UMTS -> "3G"
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_EDGE -> "2G"
            else -> "Unknown"
        }
    }

    /**
     * 检查是否已授予定位权限
     */
    fun checkPermissions(): Boolean {
        // Only ACCESS_FINE_LOCATION counts; coarse location alone returns false, which leaves
        // SSIDs empty in getAllNetworkInterfaces.
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }
}
