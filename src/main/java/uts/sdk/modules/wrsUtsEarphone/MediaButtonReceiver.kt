/*
 * Turns media button broadcasts into JSON tagged with opt onEarphoneKey and the intent action,
 * then hands it to the callback. eventAction and keyCode are added only when the intent carries a
 * KeyEvent extra. The headset key branches are empty, so every key code is reported the same way.
 */
package uts.sdk.modules.wrsUtsEarphone

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.KeyEvent

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import io.dcloud.uts.console

open class MediaButtonReceiver : BroadcastReceiver() {
  open var callback: ((resultJson: UTSJSONObject) -> Unit)? = null
  
  override fun onReceive(context: Context, intent: Intent) {
    console.log("MediaButtonReceiver onReceive")
    val callbackJson = _uO()
    callbackJson["opt"] = "onEarphoneKey"
    val action = intent.action
    callbackJson["action"] = action
    // When no key event extra is present this is null, and the output keeps only opt and action.
    val keyEvent = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
    if(keyEvent !== null){
      callbackJson["eventAction"] = keyEvent.action // 按下、抬起、重复等动作：ACTION_DOWN、ACTION_UP、ACTION_MULTIPLE
      callbackJson["keyCode"] = keyEvent.keyCode // 按键代码：按下的物理按键的数字标识(KEYCODE_0~KEYCODE_9)、标点(KEYCODE_PERIOD)等
      
      // 耳机线控按键
      when (keyEvent.keyCode) {
        KeyEvent.KEYCODE_HEADSETHOOK -> {}
        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {}
        KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD -> {}
        KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD -> {}
      }
    }
    
    
    // 例： {
    //   "opt": "onEarphoneKey",
    //   "action": "android.intent.action.MEDIA_BUTTON",
    //   "eventAction": 1,
    //   "keyCode": 24
    // }
    
    
    this.callback?.invoke(callbackJson)
  }
}
