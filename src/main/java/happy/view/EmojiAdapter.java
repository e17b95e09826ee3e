package happy.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.util.List;

/**
 * Grid of emoticons, given as raw resource ids; an item is its id, which the click listeners
 * insert into the input. Cells are the given size (-1: as big as the picture), and the selected
 * cell is highlighted.
 */
public class EmojiAdapter extends ItemListAdapter {

	private int selected = -1;
	private int itemWidth = -1;
	private int itemHeight = -1;

	public EmojiAdapter(Context context, List items) {
		super(context, items);
	}

	public void setSelectedIndex(int index) {
		selected = index;
		notifyDataSetChanged();
	}

	public void setPage(int index) {
		setSelectedIndex(index);
	}

	public void setItemSize(int width, int height) {
		itemWidth = width;
		itemHeight = height;
		notifyDataSetChanged();
	}

	public void setSelection(int width, int height) {
		setItemSize(width, height);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		image.setLayoutParams(new AbsListView.LayoutParams(
				itemWidth > 0 ? itemWidth : AbsListView.LayoutParams.WRAP_CONTENT,
				itemHeight > 0 ? itemHeight : AbsListView.LayoutParams.WRAP_CONTENT));
		image.setImageResource(((Integer) items.get(position)).intValue());
		image.setBackgroundColor(position == selected ? 0x3300AAFF : 0);
		return image;
	}
}
