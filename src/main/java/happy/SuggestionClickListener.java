/*
 * Copies the tapped suggestion's text into the bicker search box and moves the cursor to its end.
 * Each row view must be a TextView for the cast to succeed.
 */
package happy;

import android.text.Selection;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class SuggestionClickListener implements android.widget.AdapterView.OnItemClickListener {
	final Search search;

	SuggestionClickListener(Search activity) { search=activity; }
    @Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
   		search.bickerInput.setText(((TextView)v).getText());
   		Selection.setSelection(search.bickerInput.getText(), search.bickerInput.getText().length());
	}	
}
