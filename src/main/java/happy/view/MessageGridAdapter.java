/*
 * Fills each message row from the ChatMessage at its position, inflating message_grid_item only
 * when no recycled row is offered. The type fixed at construction sets the form of every row. With
 * 0, the icon and name are shown and the head picture is read from disk; with any other type, both
 * are hidden. The content always passes through MessageAdapter.decode, and the send time is shown
 * as stored.
 */
package happy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import happy.R;
import happy.net.ChatMessage;
import happy.util.FileNameUtil;
import happy.util.FileUtil;

import java.util.List;

/**
 * Message lists (ChatMessage): type 0 is the private conversations, each with the other user's
 * head picture (downloaded to the icon folder as "headurl_" + userId), name, last text and time;
 * type 1 is the system messages, with text and time only.
 */
public class MessageGridAdapter extends ItemListAdapter<ChatMessage> {

	private final int type;

	public MessageGridAdapter(Context context, List messages, boolean editable, int type, Handler handler) {
		this(context, messages, editable, type);
	}

	public MessageGridAdapter(Context context, List messages, boolean editable, int type) {
		super(context, messages);
		this.type = type;
	}

	public List<ChatMessage> getMessages() {
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.message_grid_item, parent, false);
		ChatMessage message = items.get(position);
		ImageView icon = (ImageView) row.findViewById(R.id.message_item_icon);
		TextView name = (TextView) row.findViewById(R.id.message_item_name);
		if (type == 0) {
			icon.setVisibility(View.VISIBLE);
			name.setVisibility(View.VISIBLE);
			// A count above 0 is appended, so a name with count 3 shows as "name (3)"; a count of
			// 0 or less shows the name alone.
			name.setText(message.count > 0 ? message.fromUserName + " (" + message.count + ")" : message.fromUserName);
			try {
				String dir = FileUtil.resolveDir("/happy88/icon/",
						context.getFilesDir().getAbsolutePath() + "/icon/");
				// The file is looked up in the resolved icon folder under the name that
				// FileNameUtil.md5 gives for "headurl_" plus the user id.
				Bitmap head = BitmapFactory.decodeFile(dir + FileNameUtil.md5("headurl_" + message.userId));
				if (head != null) {
					icon.setImageBitmap(head);
				} else {
					icon.setImageDrawable(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			icon.setVisibility(View.GONE);
			name.setVisibility(View.GONE);
		}
		((TextView) row.findViewById(R.id.message_item_content)).setText(MessageAdapter.decode(message.content, context, null));
		((TextView) row.findViewById(R.id.message_item_time)).setText(message.sendTime);
		return row;
	}
}
