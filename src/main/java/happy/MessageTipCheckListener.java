/*
 * Stores and persists the message-tip flag, records in shared preferences that the user has set it
 * for this app index, and forwards the new state to MainActivity's handler.
 */
package happy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.CompoundButton;

import happy.application.AppStatus;

class MessageTipCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SettingsFragment settings;

	MessageTipCheckListener(SettingsFragment settings) { this.settings=settings; }
    @Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
		AppStatus.session.messageTipEnabled = flag;
		settings.saveSettings();
		
		SharedPreferences sp= settings.getActivity().getSharedPreferences("happy88Properties",Context.MODE_PRIVATE);
	    // The marker is written only once: while it reads 0 it is set to 1, and later toggles
	    // leave it alone.
	    if(sp.getInt("isSetMessageTip_"+AppStatus.appIndex, 0)==0){
			SharedPreferences.Editor editor=sp.edit();
	    	editor.putInt("isSetMessageTip_"+AppStatus.appIndex, 1);
	    	editor.commit();
	    }
		
		// MainActivity must be registered with AppStatus. Its handler gets code 1230, with arg1
		// set to 1 when checked or 0 when unchecked.
		MainActivity mainActivity = (MainActivity)AppStatus.findActivity("MainActivity");
		Handler handler = mainActivity.getHandler();
		
		if (flag) {
	    	handler.sendMessage(handler.obtainMessage(
					1230, 1, 0, Integer.valueOf(0)));
		} else {
	    	handler.sendMessage(handler.obtainMessage(
					1230, 0, 0, Integer.valueOf(0)));
		}
	}
}
