/*
 * Holds one received message as a required dataType string plus optional text data and an optional
 * numeric byteData array.
 */
package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

@Suppress("UNCHECKED_CAST")
open class UtsUdpClientReceiveMessage(
    @JsonNotNull
    open var dataType: String,
    open var data: String? = null,
    open var byteData: UTSArray<Number>? = null,
) : UTSObject()
