package happy;

import android.os.Looper;
import android.view.View;

import java.util.TimerTask;

/**
 * Shows the floating debate button's layout over the other tabs and hides it on the debate tab
 * itself; runs on the timer thread and does its work on the UI thread. It ends with the activity.
 */
class ToggleLayoutTask extends TimerTask {

	final MainActivity activity;

	ToggleLayoutTask(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.isFinishing()) {
			cancel();
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			activity.runOnUiThread(this);
			return;
		}
		int visibility = activity.currentTab == 0 ? View.GONE : View.VISIBLE;
		if (activity.bickerContainer.getVisibility() != visibility)
			activity.bickerContainer.setVisibility(visibility);
	}
}
