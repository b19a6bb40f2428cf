/*
 * Describes one outgoing UDP message, where destination address and port may be omitted, dataType
 * is required, and the payload goes in data or byteData.
 */
package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class UtsUdpServerSendMessage(
    open var destAddress: String? = null,
    open var destPort: Number? = null,
    @JsonNotNull
    open var dataType: String,
    open var data: String? = null,
    open var byteData: UTSArray<Number>? = null
) : UTSObject()
