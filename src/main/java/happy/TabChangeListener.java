package happy;

import android.widget.TabHost;

/**
 * MainActivity's tabs: a tab chosen by touch goes through switchTab like a tab chosen in code.
 */
class TabChangeListener implements TabHost.OnTabChangeListener {

	final MainActivity activity;

	TabChangeListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onTabChanged(String tabId) {
		activity.switchTab(tabId);
	}
}
