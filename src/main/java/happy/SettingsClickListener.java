package happy;

import android.content.Intent;
import android.view.View;

/**
 * The Messages tab's tip icon: opens the settings, where offline messages and their tip are set.
 */
class SettingsClickListener implements View.OnClickListener {

	final MessageFragment fragment;

	SettingsClickListener(MessageFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.startActivity(new Intent(fragment.getActivity(), SetActivity.class));
	}
}
