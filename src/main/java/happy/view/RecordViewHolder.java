/*
 * Holds the views of one room-record row for HistoryListAdapter's bindItem.
 */
package happy.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class RecordViewHolder
{
	ImageView iconView;
	TextView infoText;
	TextView userText,indexText,bickerText,topicText;
	Button deleteButton;
	View lineView;
}
