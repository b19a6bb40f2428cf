/*
 * Reads the SSID and signal strength of the current Wi-Fi connection through the platform
 * WifiManager, returning null when the service or a usable value is missing. getConnectedSSID
 * filters raw SSIDs with isValidSSID and strips quotes with formatSSID. It reads a second time
 * only when ConnectivityManager reports Wi-Fi as connected.
 */
package com.lordarix.uniplugin.net.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager

object WifiUtils {
    /**
     * 获取当前连接的Wi-Fi名称（SSID），若不可获取则返回null
     * @param context 上下文
     * @return Wi-Fi SSID（如"MyWifi"），null表示无法获取
     */
    fun getConnectedSSID(context: Context): String? {
        // The lookup goes through the application context; a missing service, or one that is not a
        // WifiManager, returns null.
        val wifiManager = context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as? WifiManager
            ?: return null

        // 检查Wi-Fi是否开启
        if (!wifiManager.isWifiEnabled) {
            return null
        }

        // 获取当前连接的Wi-Fi信息
        val wifiInfo = wifiManager.connectionInfo
        // A blank SSID or one of the rejected literal values becomes null here instead of being
        // returned.
        val ssid = wifiInfo.ssid.takeIf { isValidSSID(it) }

        // 处理部分设备返回SSID带双引号的情况（如"\"MyWifi\""）
        return ssid?.let { formatSSID(it) }
            ?: if (isWifiConnected(context)) {
                // Wi-Fi已连接但SSID无效，再次读取SSID
                wifiManager.connectionInfo.ssid.takeIf { isValidSSID(it) }?.let { formatSSID(it) }
            } else {
                null
            }
    }

    /**
     * 检查Wi-Fi是否已连接
     */
    fun isWifiConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val networkInfo = connectivityManager?.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        // A null manager or null network info gives false.
        return networkInfo?.isConnected == true
    }

    /**
     * 验证SSID是否有效（过滤特殊情况）
     */
    private fun isValidSSID(ssid: String?): Boolean {
        return !ssid.isNullOrBlank()
                && ssid != "<unknown ssid>"
                && ssid != "0x"
    }

    /**
     * 格式化SSID（移除部分设备返回的双引号）
     */
    private fun formatSSID(rawSSID: String): String {
        // Quotes are removed only when present at both ends, e.g. "\"MyWifi\"" becomes MyWifi
        // while "\"MyWifi" stays unchanged.
        return rawSSID.removeSurrounding("\"")
    }

    /**
     * 获取当前Wi-Fi信号强度（可选）
     * @return 信号强度（单位dBm，值越小信号越弱）
     */
    fun getWifiSignalStrength(context: Context): Int? {
        // Unlike getConnectedSSID, this method does not check whether Wi-Fi is enabled before it
        // reads the RSSI.
        val wifiManager = context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as? WifiManager
            ?: return null

        val wifiInfo = wifiManager.connectionInfo
        return wifiInfo?.rssi
    }
}
