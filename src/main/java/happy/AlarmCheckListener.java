/*
 * Settings checkbox handler that stores the alarm flag in the shared session and persists it, then
 * either schedules or cancels a repeating broadcast to PushAlarmReceiver.
 */
package happy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

import happy.application.AppStatus;
import happy.message.PushAlarmReceiver;

class AlarmCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SettingsFragment settings;

	AlarmCheckListener(SettingsFragment settings) { this.settings=settings; }
    @Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
		AppStatus.session.alarmEnabled = flag;
    	settings.saveSettings();
    	if (flag) {
    		final AlarmManager alarmM = (AlarmManager) settings.activity.getSystemService(Context.ALARM_SERVICE);
			// Request code 0 and the same target component are used here and in the cancel branch,
			// so both PendingIntents match and cancel can remove the alarm set here.
			final PendingIntent pendingI = PendingIntent.getBroadcast(settings.activity, 0, 
				new Intent(settings.activity, PushAlarmReceiver.class), 0);
			// The first firing is immediate, then every 60 * 1000 * 60 = 3,600,000 ms, which is
			// one hour; RTC_WAKEUP wakes the device for each firing.
			alarmM.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 
				60 * 1000 * 60, pendingI);
    	} else {
    		final AlarmManager alarmM = (AlarmManager) settings.activity.getSystemService(Context.ALARM_SERVICE);
			final PendingIntent pendingI = PendingIntent.getBroadcast(settings.activity, 0, 
				new Intent(settings.activity, PushAlarmReceiver.class), 0);
			alarmM.cancel(pendingI);
    	}
	}
}
