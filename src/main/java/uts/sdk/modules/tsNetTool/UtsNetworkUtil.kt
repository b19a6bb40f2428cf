/*
 * Builds the interface list from NetworkInfoHelper by copying each interface's addresses into UTS
 * arrays and dropping interfaces that have no address, then delivers the result through the
 * callback's onNetworkInfo.
 */
package uts.sdk.modules.tsNetTool

import com.lordarix.uniplugin.net.helper.NetworkInfoHelper
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import java.net.SocketException

open class UtsNetworkUtil() {
    private var networkInfoHelper: NetworkInfoHelper;

    init {
        // The helper is created once per instance from the app context; the !! throws if that
        // context is null.
        networkInfoHelper = NetworkInfoHelper(UTSAndroid.getAppContext()!!);
    }

    /**
     * 获取NetworkInterface信息列表，该方法仅获取面向IP网络的NetworkInterface信息。
     */
    @Throws(SocketException::class)
    fun getNetworkInterfaceInfoList(callbackObj: UtsNetworkInfoCallback) {
        var retArr = UTSArray<UtsNetworkInterfaceInfo>();
        var allNetworks = networkInfoHelper.getAllNetworkInterfaces();
        var i = 0;
        while (i < allNetworks.size) {
            var oneInfo = allNetworks.get(i);

            // ipv4地址列表
            var ipv4Arr = UTSArray<String>();
            for (oneAddr in oneInfo.ipv4Addresses) {
                ipv4Arr.push(oneAddr);
            }
            // ipv6地址列表
            var ipv6Arr = UTSArray<String>();
            for (oneV6Addr in oneInfo.ipv6Addresses) {
                ipv6Arr.push(oneV6Addr);
            }

            // 至少有一个ipv4或者ipv6地址
            if (ipv4Arr.size > 0 || ipv6Arr.size > 0) {
                var info = UtsNetworkInterfaceInfo(oneInfo.name, oneInfo.status, ipv4Arr, ipv6Arr, oneInfo.networkType,
                    oneInfo.cellularClass, oneInfo.wifiSsidName);
                retArr.push(info);
            }

            i++;
        }
        var retObj = UtsNetworkInterfaceInfoList(retArr);
        // Results go only to onNetworkInfo, and only when it is set; onErrorStr is never called
        // here.
        if (callbackObj.onNetworkInfo != null) {
            callbackObj.onNetworkInfo?.invoke(retObj);
        }
    }
}
