/*
 * JavaScript form of the server callbacks, which UtsUdpServerByJs wraps into UtsUdpServerCallback
 * lambdas.
 */
package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

@Suppress("UNCHECKED_CAST")
open class UtsUdpServerCallbackJSONObject : UTSJSONObject() {
  open var onReceivedData: UTSCallback? = null
  open var onErrorStr: UTSCallback? = null
}
