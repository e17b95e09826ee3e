/*
 * Holds one chat row's views; bubbleLayout stays null for the user's own messages.
 */
package happy.view;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class MessageViewHolder
{
	public ImageView iconView;
	public TextView messageText;
	public TextView timeText;
	public RelativeLayout bubbleLayout;
	Button deleteButton;
}
