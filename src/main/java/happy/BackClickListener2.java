/*
 * Handles the title-bar back button on the settings screen by finishing the hosting activity, then
 * calling the fragment's onDestroyView directly.
 */
package happy;

import android.view.View;

class BackClickListener2 implements View.OnClickListener {
	final SettingsFragment settings;

	BackClickListener2(SettingsFragment settings) { this.settings=settings; }
    @Override
	public void onClick(View v) {
		settings.activity.finish();
		if (settings != null) {
			settings.onDestroyView();
		}
	}
}
