package happy.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The search screen's earlier keywords. Each row is the keyword's TextView itself, which the
 * item click listeners read back.
 */
public class SearchResultAdapter extends ItemListAdapter {


	public SearchResultAdapter(Context context, List items) {
		super(context, items);
	}

	public void clearData() {
		items.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setText(String.valueOf(items.get(position)));
		return row;
	}
}
