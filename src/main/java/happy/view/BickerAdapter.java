package happy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import happy.R;
import happy.model.RoomInfo;
import happy.util.FileNameUtil;
import happy.util.FileUtil;

import java.util.List;

/**
 * Grid of debate topics (RoomInfo): cover picture, title and number of users. The picture is the
 * file that the image downloads saved in the icon folder under the name made from the icon URL;
 * a row whose file is not there yet keeps the layout's default picture. The topic entered last is
 * highlighted.
 */
public class BickerAdapter extends ItemListAdapter<RoomInfo> {

	private int selected = -1;

	public BickerAdapter(Context context, List items) {
		super(context, items);
	}

	/** The cached picture for url in the icon folder, or null. */
	static Bitmap loadIcon(Context context, String url) {
		if (url == null) {
			return null;
		}
		try {
			String dir = FileUtil.resolveDir("/happy88/icon/",
					context.getFilesDir().getAbsolutePath() + "/icon/");
			return BitmapFactory.decodeFile(dir + FileNameUtil.md5(url));
		} catch (Exception e) {
			return null;
		}
	}

	public List<RoomInfo> getItems() {
		return items;
	}

	public List<RoomInfo> getList() {
		return items;
	}

	public List<RoomInfo> getRoomList() {
		return items;
	}

	public void appendItems(List more) {
		items.addAll(more);
		notifyDataSetChanged();
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public void select(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	public void selectItem(int position) {
		select(position);
	}

	public void updateItem(int position) {
		select(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.bicker_grid_item, parent, false);
		RoomInfo room = items.get(position);
		((TextView) row.findViewById(R.id.bicker_item_title)).setText(room.getTitle());
		((TextView) row.findViewById(R.id.bicker_item_count)).setText(String.valueOf(room.getUserCount()));
		Bitmap icon = loadIcon(context, room.getIconUrl());
		if (icon != null) {
			((ImageView) row.findViewById(R.id.bicker_item_image)).setImageBitmap(icon);
		} else {
			((ImageView) row.findViewById(R.id.bicker_item_image)).setImageDrawable(null);
		}
		row.setSelected(position == selected);
		row.setBackgroundColor(position == selected ? 0x3300AAFF : 0);
		return row;
	}
}
