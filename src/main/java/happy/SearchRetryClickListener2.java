/*
 * Retry button for the bicker tab: it reloads records for the current user only when the bicker
 * list has items and a user id is set.
 */
package happy;

import android.text.TextUtils;
import android.view.View;

class SearchRetryClickListener2 implements View.OnClickListener {
	final Search search;

	SearchRetryClickListener2(Search activity) { search=activity; }
    @Override
    public void onClick(View button) {
        if (search.bickerAdapter != null && !search.bickerAdapter.isEmpty()
                && !TextUtils.isEmpty(search.userId)) {
            search.loadRecords(Integer.valueOf(search.userId));
        }
    }
}
