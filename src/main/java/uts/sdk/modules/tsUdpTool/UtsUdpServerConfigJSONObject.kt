/*
 * JSON-object form of the server config, copied field by field into UtsUdpServerConfig; reading an
 * unset lateinit field throws.
 */
package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.UTSJSONObject

@Suppress("UNCHECKED_CAST")
open class UtsUdpServerConfigJSONObject : UTSJSONObject() {
  open var listenLocalPort: Number? = null
  open lateinit var dataType: String
  open lateinit var broadcastType: String
  open var multicastGroup: String? = null
  open var multicastInterfaceAddress: String? = null
  open var forceSenderUsingBindPort: Boolean? = null
}
