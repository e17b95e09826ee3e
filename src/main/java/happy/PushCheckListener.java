/*
 * Stores the push flag in the shared session and persists it. If a chat room is open, its handler
 * also gets code 1241 when checked or 1240 when unchecked.
 */
package happy;

import android.os.Handler;
import android.widget.CompoundButton;

import happy.application.AppStatus;

class PushCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SettingsFragment settings;

	PushCheckListener(SettingsFragment settings) { this.settings=settings; }
    @Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
		AppStatus.session.pushEnabled = flag;
    	settings.saveSettings();
    	if (AppStatus.chatRoom != null) {
    		Handler handler = AppStatus.chatRoom.getHandler();
    		if (flag) {
    			handler.sendMessage(handler.obtainMessage(
    					1241));
    		} else {
    			handler.sendMessage(handler.obtainMessage(
    					1240));
    		}
    	}
	}
}
