/*
 * Retry button for the hall tab: it reloads records for the current user only when the hall list
 * has items and a user id is set.
 */
package happy;

import android.text.TextUtils;
import android.view.View;

class SearchRetryClickListener implements View.OnClickListener {
	final Search search;

	SearchRetryClickListener(Search activity) { search=activity; }
    @Override
    public void onClick(View button) {
        if (search.hallAdapter != null && !search.hallAdapter.isEmpty()
                && !TextUtils.isEmpty(search.userId)) {
            search.loadRecords(Integer.valueOf(search.userId));
        }
    }
}
