/*
 * Holds one chat row's widget references and its adapter, so the row's listeners can reach both.
 */
package happy.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ItemViewHolder
{
	public RelativeLayout layoutRoot;
	public TextView titleText;
	public TextView subtitleText;
	public ImageView avatarImage;
	public ImageView genderImage;
	public ProgressBar voiceProgress;
	public TextView voiceLengthText;
	public TextView ageText;
	public TextView distanceText;
	public ImageView badgeImage;
	public TextView timeText;
	public TextView countText;
	public TextView noticeText;
	public ImageView shareImage;
	public ImageView moreImage;
	public TextView statusText;
	/**
	 * The expandable part of the row; the click listeners expand it when it is not VISIBLE and
	 * collapse it otherwise.
	 */
	public View contentView;
	public LinearLayout bottomLayout;
	public LinearLayout leftLayout;
	public LinearLayout rightLayout;
	public ImageView voteImage;
	/**
	 * Emptied by ItemClickListener2 when another user's item is clicked.
	 */
	public TextView voteText;
	final ChatAdapter adapter;

	public ItemViewHolder(ChatAdapter adapter)
	{
		this.adapter = adapter;
	}
}
