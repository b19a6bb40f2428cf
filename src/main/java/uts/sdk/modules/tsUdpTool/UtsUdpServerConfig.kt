/*
 * Typed socket settings read by initUdpSocket. broadcastType must upper-case to UNICAST, BROADCAST
 * or MULTICAST, or init fails.
 */
package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

@Suppress("UNCHECKED_CAST")
open class UtsUdpServerConfig(
  open var listenLocalPort: Number? = null,
  @JsonNotNull
  open var dataType: String,
  @JsonNotNull
  open var broadcastType: String,
  open var multicastGroup: String? = null,
  open var multicastInterfaceAddress: String? = null,
  open var forceSenderUsingBindPort: Boolean? = null,
) : UTSObject()
