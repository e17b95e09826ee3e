package happy;

import android.view.View;

/**
 * The floating debate button: opens the debate tab.
 */
class TalkEventsClickListener implements View.OnClickListener {

	final MainActivity activity;

	TalkEventsClickListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.switchTab("TabBicker");
	}
}
