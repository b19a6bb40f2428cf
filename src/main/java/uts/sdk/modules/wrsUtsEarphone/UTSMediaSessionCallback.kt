/*
 * Turns media button intents into an event object with opt set to onEarphoneKey and the intent
 * action. When the intent carries a KeyEvent, the event also gets its action and key code. The
 * event then goes to callback, if one is set.
 */
package uts.sdk.modules.wrsUtsEarphone

import android.content.Intent
import android.media.session.MediaSession
import android.view.KeyEvent

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO

class UTSMediaSessionCallback : MediaSession.Callback() {
	
	
	public var callback: ((UTSJSONObject)->Unit)? = null;
	
	override fun onMediaButtonEvent(intent: Intent): Boolean {
		
		
		val event = _uO()
		event["opt"] = "onEarphoneKey"
		var action = intent.getAction();
		event["action"] = action;
		
		var keyEvent = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT);
		if (keyEvent != null) {
			// 按键事件的 action
			var eventAction = keyEvent.getAction();
			event["eventAction"] = eventAction
			// 按键事件对应的码，详见 KeyEvent
			var keyCode = keyEvent.keyCode;
			event["keyCode"] = keyCode
		}
		if (callback != null) {
			callback!!.invoke(event)
		}
		
		// The default MediaSession handling still runs after the callback, and its result is
		// returned.
		return super.onMediaButtonEvent(intent)
	}
}
