package happy.view;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * The rows of a list that the caller holds and fills, one row an item in its order; a row's id is
 * its position. The adapters below keep their own getView.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {

	protected final Context context;
	protected final List<T> items;

	protected ItemListAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
