/*
 * Records one UDP socket session with its broadcast type, local and remote address and port, and a
 * creation time, all marked JsonNotNull.
 */
package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class UtsUdpSocketSession (
    @JsonNotNull
    open var broadcastType: String,
    @JsonNotNull
    open var localAddress: String,
    @JsonNotNull
    open var localPort: Number,
    @JsonNotNull
    open var remoteAddress :String,
    @JsonNotNull
    open var remotePort : Number,
    @JsonNotNull
    open var createTime: Number
) : UTSObject()
