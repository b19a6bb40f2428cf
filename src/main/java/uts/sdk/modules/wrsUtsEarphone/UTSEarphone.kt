/*
 * Shares one callback among the headset receiver, the media button receiver and the media session
 * callback, then starts and stops listening for them. startListen registers the headset receiver
 * on the app context for plug, Bluetooth headset and becoming-noisy broadcasts, and stopListen
 * unregisters it. startKeyListen replaces any earlier MediaSession with a new active one that
 * handles media buttons. getCurState, sendKey and setAudio are standalone calls that read or
 * change audio state.
 */
package uts.sdk.modules.wrsUtsEarphone

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.app.Instrumentation
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.session.MediaSession

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import io.dcloud.uts.toString

open class UTSEarphone {
  
  open var mediaButtonReceiver: MediaButtonReceiver = MediaButtonReceiver()
  open var headsetReceiver: HeadsetReceiver = HeadsetReceiver()
  open var mediaSession: MediaSession? = null
  open var mediaSessionCallback: UTSMediaSessionCallback = UTSMediaSessionCallback()
  
  open var callback: ((resultJson: UTSJSONObject) -> Unit)? = null
  
  /**
   * Both receivers invoke their callback only when it is set, so their events arriving before this
   * call are dropped.
   */
  open fun onCallback(handle: (resultJson: UTSJSONObject) -> Unit): Unit {
    this.callback = handle
    mediaSessionCallback.callback = handle
    mediaButtonReceiver.callback = handle
    headsetReceiver.callback = handle;
  }
  
  open fun beginReceivingRemoteControlEvents(): Unit {
    
  }
  
  open fun startListen(): Unit {
    val context = UTSAndroid.getAppContext()
    
    if(context !== null){
      val filter = IntentFilter()
      filter.addAction(Intent.ACTION_HEADSET_PLUG)
      filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
      filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
      context.registerReceiver(headsetReceiver, filter)
    }
  }
  
  /**
   * Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
   * registered, so call this only after startListen.
   */
  open fun stopListen(): Unit {
    val context = UTSAndroid.getAppContext()
    
    if(context !== null){
      context.unregisterReceiver(headsetReceiver)
    }
  }
  

  open fun startKeyListen(params: UTSJSONObject): Unit {
    // Releasing first keeps at most one live session, so repeated calls do not pile up sessions.
    this.stopKeyListen()
    val context = UTSAndroid.getAppContext()
    if(context !== null){
      var session = MediaSession(context, "MediaSession")
      // The media-button flag plus the active state let the system route media key presses to this
      // session's callback.
      session.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS)
      session.isActive = true
      session.setCallback(mediaSessionCallback)
      this.mediaSession = session;
    }
  }
  /**
   * Emits JSON carrying only opt onEarphoneKey, without action or key details.
   */
  open fun callbackOnMediaButtonEvent(mediaButtonIntent: Intent) {
    val callbackJson = _uO()
    callbackJson["opt"] = "onEarphoneKey"
    this.callback?.invoke(callbackJson)
  }
  open fun stopKeyListen(): Unit {
    // Nulling after release makes every later call a no-op until a new session is created.
    if(this.mediaSession !== null) {
      this.mediaSession?.release()
      this.mediaSession = null
    }
  }
  
  /**
   * Returns an empty object when there is no app context.
   */
  open fun getCurState(): UTSJSONObject {
    val obj = _uO()
    val context = UTSAndroid.getAppContext()
    if(context !== null){
      // This is null on devices without Bluetooth, so the calls below fall back to
      // STATE_DISCONNECTED and an empty bonded list.
      val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
      val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
      // 默认的蓝牙设备的连接状态：0=断开，1=正在连接，2=已建立连接，3=正在断开；没有蓝牙时为 0
      val profileConnectionState = bluetoothAdapter?.getProfileConnectionState(BluetoothHeadset.HEADSET) ?: BluetoothProfile.STATE_DISCONNECTED
      // 耳机插孔是否有耳机
      val isWiredHeadsetOn = audioManager.isWiredHeadsetOn
      // 蓝牙 SCO 通话音频是否开启
      val isBluetoothScoOn = audioManager.isBluetoothScoOn
      // 蓝牙 A2DP 媒体音频是否开启
      val isBluetoothA2dpOn = audioManager.isBluetoothA2dpOn
      obj["profileConnectionState"] = profileConnectionState
      obj["isWiredHeadsetOn"] = isWiredHeadsetOn
      obj["isBluetoothScoOn"] = isBluetoothScoOn
      obj["isBluetoothA2dpOn"] = isBluetoothA2dpOn
      
      // Only paired devices from the adapter's bonded set appear, each converted by
      // BluetoothDeviceToJSON.
      val bondedDevices = UTSArray<UTSJSONObject?>()
      for (model in bluetoothAdapter?.bondedDevices.orEmpty()) {
        val item = BluetoothDeviceToJSON(model)
        if(item !== null){
          bondedDevices.push(item)
        }
      }
      obj["bondedDevices"] = bondedDevices
    }
    return obj
  }
  
  open fun sendKey(params: UTSJSONObject): Unit {
    // The value is turned into text and parsed as an Int: text 24 gives key code 24, while
    // non-integer text makes toInt throw NumberFormatException.
    val keyCode = params["keyCode"]
    if(keyCode !== null){
      // sendKeyDownUpSync waits for the events to be handled and must not run on the main thread.
      val instrumentation = Instrumentation()
      instrumentation.sendKeyDownUpSync(("" + keyCode.toString(10)).toInt()) // 向系统发送一次按键按下与抬起事件
    }
  }
  /**
   * The callback gets the speaker and mode that result; only opt when there is no app context.
   */
  open fun setAudio(params: UTSJSONObject, callback: (resultJson: UTSJSONObject) -> Unit): Unit {
    val context = UTSAndroid.getAppContext()
    val resultJson = _uO()
    resultJson["opt"] = "setAudio"
    if(context !== null){
      val output = params["output"]
      val input = params["input"]

      if(output !== null){
        // An output of 0 turns the speakerphone off with MODE_NORMAL, and 1 turns it on with
        // MODE_IN_COMMUNICATION. Any other number changes nothing, but the current state is still
        // reported.
        var outputNum = ("" + output.toString(10)).toInt();

        when(outputNum){
          0 -> {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.setSpeakerphoneOn(false)
            audioManager.setMode(AudioManager.MODE_NORMAL) // 恢复默认音频模式
          }
          1 -> {

            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.setSpeakerphoneOn(true)
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION) // 切换到通信模式
          }
        }
      }
      // This is read after the switch, so the result reflects any change just requested rather
      // than the earlier state.
      val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
      resultJson["isSpeakerphoneOn"] = audioManager.isSpeakerphoneOn
      resultJson["mode"] = audioManager.mode
    }
    callback(resultJson)
  }
}
