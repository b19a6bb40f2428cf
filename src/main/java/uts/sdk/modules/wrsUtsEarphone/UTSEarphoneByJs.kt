/*
 * Exposes the UTSEarphone base methods to the JS side as thin forwarders. The two callback methods
 * wrap a UTSCallback in a Kotlin lambda and cache it on its fnJS field, so later calls with the
 * same callback object reuse that lambda.
 */
package uts.sdk.modules.wrsUtsEarphone

import android.content.Intent

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * UTS Android 插件 - Earphone
 * 监听耳机按键控制
 */
class UTSEarphoneByJs : UTSEarphone() {
	
	fun onCallbackByJs(handle: UTSCallback) {
		// On a repeat call with the same handle, the cached lambda is found here, so onCallback
		// gets the same function instance again.
		var fn = handle.fnJS as? ((UTSJSONObject) -> Unit);
		if (fn == null) {
			fn = {
				res ->
				handle.invoke(res);
			};
			handle.fnJS = fn;
		}
		onCallback(fn);
	}
	
	// 开始监听耳机事件
	fun beginReceivingRemoteControlEventsByJs() {
		beginReceivingRemoteControlEvents()
	}
	
	
	// 开始监听
	fun startListenByJs() {
		startListen()
	}
	// 停止监听
	fun stopListenByJs() {
		stopListen()
	}
	
	// 开始按键监听
	fun startKeyListenByJs(params: UTSJSONObject) {
		startKeyListen(params)
	}
   // 处理媒体按键事件
   fun callbackOnMediaButtonEventByJs(mediaButtonIntent: Intent) {
   	   callbackOnMediaButtonEvent(mediaButtonIntent)
   }
  // 停止按键监听
  fun stopKeyListenByJs() {
   	stopKeyListen()
  }
	// getCurState
	fun getCurStateByJs(): UTSJSONObject {
		return getCurState()
	}
	
	// 设置当前输出 
	fun setAudioByJs(
		params: UTSJSONObject,
		callback: UTSCallback
	) {
		// This uses the same fnJS caching as onCallbackByJs, applied to setAudio.
		var fn = callback.fnJS as? ((UTSJSONObject) -> Unit);
		if (fn == null) {
			fn = {
				res ->
				callback.invoke(res);
			};
			callback.fnJS = fn;
		}
		setAudio(params,fn)
	}

	
	// 发送Key事件
	fun sendKeyByJs(params: UTSJSONObject) {
		sendKey(params)
	}
}
