package happy;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Watches the room search field: once it is emptied, the search panel that a search hid
 * comes back with the stored keywords.
 */
class HallTextWatcher implements TextWatcher {
	final Search search;

	HallTextWatcher(Search activity) { search=activity; }

	@Override
	public void afterTextChanged(Editable text) {
		if (text.length() == 0) {
			search.hallLayout.setVisibility(View.VISIBLE);
			search.refreshResults();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
	}
}
