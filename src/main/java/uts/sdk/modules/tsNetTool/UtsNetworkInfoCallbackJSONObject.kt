/*
 * JSON-object form of the callback pair, with untyped UTSCallback slots for both events.
 */
package uts.sdk.modules.tsNetTool

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class UtsNetworkInfoCallbackJSONObject : UTSJSONObject() {
    var onNetworkInfo: UTSCallback? = null
    var onErrorStr: UTSCallback? = null
}
