/*
 * Turns headset-related broadcasts into a JSON object tagged with opt onEarphone and the intent
 * action, then passes it to the callback. For Bluetooth headset connection changes, it also adds
 * the adapter's current headset profile state. Plug and becoming-noisy actions add nothing of
 * their own. Any state or microphone int extras on the intent are copied across.
 */
package uts.sdk.modules.wrsUtsEarphone

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO

open class HeadsetReceiver : BroadcastReceiver() {
  open var callback: ((resultJson: UTSJSONObject) -> Unit)? = null
  
  override fun onReceive(context: Context, intent: Intent) {
    val callbackJson = _uO()
    callbackJson["opt"] = "onEarphone"
    
    val action = intent.action
    callbackJson["action"] = action
    
    when (action) {
      Intent.ACTION_HEADSET_PLUG -> {
        // 耳机插入/拔出
      }
      AudioManager.ACTION_AUDIO_BECOMING_NOISY -> {
        // 耳机拔出/断开
      }
      BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> {
        val bluetoothHeadset = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothHeadset.HEADSET)
        callbackJson["profileConnectionState"] = bluetoothHeadset
      }
    }
    
    // The hasExtra checks keep absent extras out of the JSON, instead of reporting the default 0.
    if (intent.hasExtra("state")) {
      val state = intent.getIntExtra("state", 0)
      callbackJson["state"] = state
    }
    if (intent.hasExtra("microphone")) {
      val microphone = intent.getIntExtra("microphone", 0)
      callbackJson["microphone"] = microphone
    }
    
    // If no callback has been set, the built object is simply dropped.
    this.callback?.invoke(callbackJson)
  }
}
