/*
 * Handler for the sound checkbox: it copies the checkbox state into the session's notify flag and
 * writes all settings back through the fragment.
 */
package happy;

import android.widget.CompoundButton;

import happy.application.AppStatus;

class NotifyCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SettingsFragment settings;

	NotifyCheckListener(SettingsFragment settings) { this.settings=settings; }
    @Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
		AppStatus.session.notifyEnabled = flag;
		settings.saveSettings();
	}
}
