/*
 * Click handler in Search that opens HistoryActivity with an explicit intent and no extras.
 */
package happy;

import android.content.Intent;
import android.view.View;

class HistoryClickListener implements View.OnClickListener {
	final Search search;

	HistoryClickListener(Search activity) { search=activity; }
    @Override
    public void onClick(View v) {
    	Intent intent = new Intent();
		intent.setClass(search, HistoryActivity.class);
		search.startActivity(intent);
    }
}
