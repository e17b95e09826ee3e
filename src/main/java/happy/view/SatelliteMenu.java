package happy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A round main button in the bottom-left corner; a tap on it shows its items on a quarter circle
 * of the satellite distance around it (angles spread by LinearSpacingStrategy) or hides them
 * again. A tap on an item hides them and tells the listener the item's id.
 */
public class SatelliteMenu extends FrameLayout {

	/** Told the id of the item tapped. */
	public interface OnItemClickedListener {
		void onItemClicked(int id);
	}

	public boolean expanded = false;

	private final ImageView mainButton;
	private final List<ImageView> itemViews = new ArrayList<ImageView>();
	private final SpacingStrategy spacing = new LinearSpacingStrategy();
	private int satelliteDistance = 200;
	private OnItemClickedListener itemListener;

	public SatelliteMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mainButton = new ImageView(context);
		mainButton.setImageResource(android.R.drawable.ic_menu_add);
		mainButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expanded) {
					collapse();
				} else {
					expand();
				}
			}
		});
		addView(mainButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.BOTTOM));
	}

	public void setSatelliteDistance(int distance) {
		satelliteDistance = distance;
	}

	public void addItems(List<SatelliteItem> items) {
		float[] angles = spacing.spreadValues(items.size(), 90);
		for (int i = 0; i < items.size(); i++) {
			final SatelliteItem item = items.get(i);
			ImageView view = new ImageView(getContext());
			view.setImageResource(item.imgResourceId);
			view.setTag(Float.valueOf(angles[i]));
			view.setVisibility(View.GONE);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					collapse();
					if (itemListener != null) {
						itemListener.onItemClicked(item.id);
					}
				}
			});
			itemViews.add(view);
			addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.LEFT | Gravity.BOTTOM));
		}
		mainButton.bringToFront();
	}

	public void setOnItemClickedListener(OnItemClickedListener listener) {
		itemListener = listener;
	}

	private void expand() {
		for (ImageView view : itemViews) {
			double angle = Math.toRadians(((Float) view.getTag()).floatValue());
			view.setTranslationX((float) (satelliteDistance * Math.cos(angle)));
			view.setTranslationY((float) (-satelliteDistance * Math.sin(angle)));
			view.setVisibility(View.VISIBLE);
		}
		expanded = true;
	}

	public void collapse() {
		for (ImageView view : itemViews) {
			view.setVisibility(View.GONE);
		}
		expanded = false;
	}
}
