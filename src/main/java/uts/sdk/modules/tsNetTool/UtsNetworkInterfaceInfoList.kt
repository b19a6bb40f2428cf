/*
 * Wraps the array of interface records handed to the onNetworkInfo callback.
 */
package uts.sdk.modules.tsNetTool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class UtsNetworkInterfaceInfoList(
    @JsonNotNull var networkInfoList: UTSArray<UtsNetworkInterfaceInfo>,
) : UTSObject() {
}
