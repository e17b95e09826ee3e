/*
 * Closes the Search activity, first hiding the soft keyboard when the input method is active.
 */
package happy;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardFinishListener implements View.OnClickListener {
	final Search search;

	HideKeyboardFinishListener(Search activity) { search=activity; }
    @Override
    public void onClick(View v) {
        // getCurrentFocus returns null when no view has focus; the resulting exception is caught
        // and printed, so finish still runs.
        try {
        	if (search.inputMethodManager.isActive()) {
				search.inputMethodManager.hideSoftInputFromWindow(search.getCurrentFocus().getWindowToken(), 
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
        } catch (Exception e) {
			e.printStackTrace();
		}
		search.finish();
    }
}
