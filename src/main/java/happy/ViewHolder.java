/*
 * Plain holder for one row's child views, so the adapter finds each view once and reuses it while
 * the row is recycled.
 */
package happy;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one VoiceHistoryAdapter row, kept as the row's tag.
 */
class ViewHolder {

	RelativeLayout contentLayout;
	TextView nameText;
	TextView contentText;
	TextView timeText;
	ImageView playIcon;
	ImageView pointIcon;
	TextView pointText;
	TextView statusText;
	ProgressBar progressBar;
	ImageView contentImage;
	TextView loudspeakerText;
	TextView floorText;
	ImageView badgeIcon;
	ImageView faceImage;
	TextView tagText;
	boolean imageRequested;

	/**
	 * Nothing is set here; fields start null and imageRequested false until the adapter assigns
	 * them.
	 */
	ViewHolder(VoiceHistoryAdapter adapter) {
	}
}
