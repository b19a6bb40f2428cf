/*
 * Optional listeners that initUdpSocket calls with each received packet and its session, and with
 * each native error string.
 */
package uts.sdk.modules.tsUdpTool

import io.dcloud.uts.UTSObject

@Suppress("UNCHECKED_CAST")
open class UtsUdpServerCallback(
  open var onReceivedData: ((clientSession: UtsUdpSocketSession, data: UtsUdpServerReceiveMessage) -> Unit)? = null,
  open var onErrorStr: ((tickstepUdpErrorMsg: String) -> Unit)? = null,
) : UTSObject()
