/*
 * On a tab switch, stores the new tab id in Search.flag before updating the tab state and
 * refreshing the results.
 */
package happy;

import android.widget.TabHost;

class TabChangeListener2 implements TabHost.OnTabChangeListener {
	final Search search;

	TabChangeListener2(Search activity) { search=activity; }
    @Override
    public void onTabChanged(String tabId) {
		search.flag = tabId;
		search.updateTabState();
		search.refreshResults();
    }
}
