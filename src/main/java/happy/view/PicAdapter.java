package happy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import happy.R;

import java.util.List;

/**
 * Pictures of a replayed debate, by URL; each shows the copy that the downloads saved in the icon
 * folder, or the default banner until it is there.
 */
public class PicAdapter extends ItemListAdapter {


	public PicAdapter(Context context, List items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		image.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Bitmap picture = BickerAdapter.loadIcon(context, (String) items.get(position));
		if (picture != null) {
			image.setImageBitmap(picture);
		} else {
			image.setImageResource(R.drawable.baner);
		}
		return image;
	}
}
