/*
 * Fills each gift cell from the GiftItem at its position. It inflates gift_grid_item only when no
 * recycled cell is offered, and loads the picture by its file name through FileNameUtil.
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
import happy.model.GiftItem;
import happy.util.FileNameUtil;

import java.util.List;

/**
 * Grid of the gifts that can be sent in a room (GiftItem): the gift's picture from the item
 * folder and its name.
 */
public class GiftAdapter extends ItemListAdapter<GiftItem> {


	public GiftAdapter(Context context, List items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.gift_grid_item, parent, false);
		GiftItem item = items.get(position);
		((TextView) row.findViewById(R.id.gift_item_name)).setText(item.itemName);
		Bitmap picture = FileNameUtil.loadItemBitmap(item.picName, context);
		// A missing picture clears the image, so a recycled cell does not keep the previous gift's
		// picture.
		if (picture != null) {
			((ImageView) row.findViewById(R.id.gift_item_image)).setImageBitmap(picture);
		} else {
			((ImageView) row.findViewById(R.id.gift_item_image)).setImageDrawable(null);
		}
		return row;
	}
}
