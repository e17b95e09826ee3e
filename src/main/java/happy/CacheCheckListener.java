/*
 * Stores the cache flag in the shared session and persists it. When a chat room is open, it also
 * sends that room's handler code 1205 when checked or 1204 when unchecked.
 */
package happy;

import android.os.Handler;
import android.widget.CompoundButton;

import happy.application.AppStatus;

class CacheCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SettingsFragment settings;

	CacheCheckListener(SettingsFragment settings) { this.settings=settings; }
    @Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
		AppStatus.session.cacheEnabled = flag;
    	settings.saveSettings();
    	if (AppStatus.chatRoom != null) {
    		Handler handler = AppStatus.chatRoom.getHandler();
    		if (flag) {
    			handler.sendMessage(handler.obtainMessage(
    					1205));
    		} else {
    			handler.sendMessage(handler.obtainMessage(
    					1204));
    		}
    	}
	}
}
