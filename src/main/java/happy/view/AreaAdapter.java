package happy.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import happy.R;
import happy.model.RoomClassInfo;

import java.util.List;

/**
 * The hall's room categories (RoomClassInfo), one name each, the chosen one highlighted. An item's
 * id is its category id, with which the hall loads that category's rooms.
 */
public class AreaAdapter extends ItemListAdapter<RoomClassInfo> {

	private int selected = 0;

	public AreaAdapter(Context context, List items) {
		super(context, items);
	}

	public void selectPosition(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	public void setSelected(int position) {
		selectPosition(position);
	}

	public void setSelection(int position) {
		selectPosition(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).classId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.area_grid_item, parent, false);
		TextView name = (TextView) row.findViewById(R.id.area_item_name);
		name.setText(items.get(position).className);
		row.setSelected(position == selected);
		name.setTextColor(position == selected ? 0xFFFF6600 : 0xFF333333);
		return row;
	}
}
