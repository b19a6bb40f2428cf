/*
 * Holds optional callbacks for a network interface list and for an error message.
 */
package uts.sdk.modules.tsNetTool

import io.dcloud.uts.UTSObject

open class UtsNetworkInfoCallback(
    var onNetworkInfo: ((list: UtsNetworkInterfaceInfoList)->Unit)? = null,
    var onErrorStr: ((error: String)->Unit)? = null
) : UTSObject() {
}
