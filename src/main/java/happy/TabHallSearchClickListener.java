/*
 * Starts a keyword search on the hall tab. It hides the keyboard and validates the trimmed input,
 * then hides the input layout, clears the previous results and runs a SearchLoadTask with the
 * keyword.
 */
package happy;

import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import happy.task.SearchLoadTask;

import java.util.HashMap;

class TabHallSearchClickListener implements View.OnClickListener {
	final Search search;

	TabHallSearchClickListener(Search activity) { search=activity; }
    @Override
	public void onClick(View button) {
        // If no view has focus, the exception is caught so the search still goes ahead.
        try {
        	if (search.inputMethodManager.isActive()) {
				search.inputMethodManager.hideSoftInputFromWindow(search.getCurrentFocus().getWindowToken(), 
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
        } catch (Exception e) {
			e.printStackTrace();
		}
		
		String value = search.hallInput.getText().toString().trim();
		if (search.validateKeyword(value)) {
			search.hallLayout.setVisibility(View.GONE);
			//搜索开始后，隐藏搜索界面
			Toast.makeText(search, "开始搜索", Toast.LENGTH_SHORT).show();
			Search.clearHallButton.setEnabled(false);
			//无论是搜索框内有内容还是没有内容，该状态都在开始搜索时立即变灰
			if (Search.searchRecordDialog != null) {
				Search.searchRecordDialog.clearItems();
				Search.searchRecordDialog.notifyDataSetChanged();
			}
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("key", value);
				// recordHolder is shared with the bicker tab's search, so a running search from
				// either tab is cancelled before this one starts.
				if (search.recordHolder != null && search.recordHolder.getStatus() == AsyncTask.Status.RUNNING) {
					search.recordHolder.cancel(true);
				}
				// The hall grid goes in the fourth argument and null in the third, the reverse of
				// the bicker search.
				search.recordHolder = new SearchLoadTask(
						search, "TabHall", null, search.hallTagGrid, search.userId);
				search.recordHolder.execute(map);
			} catch (Exception e) {}
		}
	}
}
