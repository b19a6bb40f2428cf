/*
 * Carries one received UDP payload: dataType is required, while text data and numeric byteData are
 * optional.
 */
package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class UtsUdpServerReceiveMessage(
    @JsonNotNull
    open var dataType: String,
    open var data: String? = null,
    open var byteData: UTSArray<Number>? = null
) : UTSObject()
