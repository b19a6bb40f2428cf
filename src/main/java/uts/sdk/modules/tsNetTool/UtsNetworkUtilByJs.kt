/*
 * Adapts the JSON-object callback form to the typed callback, then runs the parent's interface
 * listing.
 */
package uts.sdk.modules.tsNetTool

import java.net.SocketException

open class UtsNetworkUtilByJs : UtsNetworkUtil() {
    @Throws(SocketException::class)
    fun getNetworkInterfaceInfoListByJs(callbackObj: UtsNetworkInfoCallbackJSONObject) {
        var callback: UtsNetworkInfoCallback = UtsNetworkInfoCallback();
        // Each typed callback forwards its argument to the matching JSON callback and does nothing
        // if that slot is unset.
        callback.onNetworkInfo = { retObj : UtsNetworkInterfaceInfoList ->
            if (callbackObj.onNetworkInfo != null) {
                callbackObj.onNetworkInfo?.invoke(retObj);
            }
        };
        callback.onErrorStr = { error : String ->
            if (callbackObj.onErrorStr != null) {
                callbackObj.onErrorStr?.invoke(error);
            }
        };
        super.getNetworkInterfaceInfoList(callback);
    }

}
