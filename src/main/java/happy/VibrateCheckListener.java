/*
 * Copies the vibrate checkbox state into the shared session and writes all settings back through
 * the fragment's saveSettings.
 */
package happy;

import android.widget.CompoundButton;

import happy.application.AppStatus;

class VibrateCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SettingsFragment settings;

	VibrateCheckListener(SettingsFragment settings) { this.settings=settings; }
    @Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
		AppStatus.session.vibrateEnabled = flag;
		settings.saveSettings();
	}
}
