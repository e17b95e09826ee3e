/*
 * Fills each room cell from the RoomInfo at its position and reuses a recycled cell when the grid
 * offers one. The list is the one the caller passed in, so getItems and clearItems act on that
 * same list.
 */
package happy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import happy.R;
import happy.model.RoomInfo;

import java.util.List;

/**
 * Grid of the hall's chat rooms (RoomInfo): cover picture, room name and number of users online.
 */
public class ChannelAdapter extends ItemListAdapter<RoomInfo> {


	public ChannelAdapter(Context context, List items) {
		super(context, items);
	}

	public List<RoomInfo> getItems() {
		return items;
	}

	/**
	 * Empties the caller's list itself and redraws, so the grid shows no cells until the list is
	 * filled again.
	 */
	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.channel_grid_item, parent, false);
		RoomInfo room = items.get(position);
		((TextView) row.findViewById(R.id.channel_item_name)).setText(room.getName());
		((TextView) row.findViewById(R.id.channel_item_count)).setText(String.valueOf(room.getUserCount()));
		Bitmap icon = BickerAdapter.loadIcon(context, room.getIconUrl());
		// When no picture loads, the image is cleared so that a reused cell does not keep another
		// room's cover.
		if (icon != null) {
			((ImageView) row.findViewById(R.id.channel_item_image)).setImageBitmap(icon);
		} else {
			((ImageView) row.findViewById(R.id.channel_item_image)).setImageDrawable(null);
		}
		return row;
	}
}
