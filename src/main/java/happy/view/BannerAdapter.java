/*
 * Serves a Gallery and reuses its ImageViews. Each picture comes from BickerAdapter.loadIcon, the
 * same icon cache the debate grid uses, and the banner drawable is shown while that file is
 * missing.
 */
package happy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import happy.R;
import happy.model.RoomInfo;

import java.util.List;

/**
 * The debates tab's banner pictures (RoomInfo ads). The gallery goes round: positions run on
 * without end and item position % size is shown, as the banner listeners expect.
 */
public class BannerAdapter extends BaseAdapter {

	private final Context context;
	private final List<RoomInfo> items;

	public BannerAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	public List<RoomInfo> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		// An empty list gives no items, so the modulo below never divides by zero. Otherwise the
		// count is effectively unbounded, so the gallery can keep scrolling.
		return items.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With 3 ads, position 7 gives 7 % 3 = 1, the second ad.
		return items.get(position % items.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		image.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		Bitmap picture = BickerAdapter.loadIcon(context, items.get(position % items.size()).getIconUrl());
		if (picture != null) {
			image.setImageBitmap(picture);
		} else {
			image.setImageResource(R.drawable.baner);
		}
		return image;
	}
}
