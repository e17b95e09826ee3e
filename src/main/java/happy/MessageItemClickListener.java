package happy;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import happy.net.ChatMessage;

/**
 * A conversation opens ChatOffline with its sender; sender 0 is the system, whose notices SystemMsg
 * lists. In edit mode (MessageFragment.enabled off) the conversation is deleted instead.
 */
class MessageItemClickListener implements AdapterView.OnItemClickListener {

	final MessageFragment fragment;

	MessageItemClickListener(MessageFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChatMessage item = (ChatMessage) parent.getItemAtPosition(position);
		if (!MessageFragment.enabled) {
			fragment.getHandler().sendMessage(fragment.getHandler().obtainMessage(2, item));
			return;
		}
		Intent intent = new Intent(fragment.getActivity(), item.fromUserId == 0 ? SystemMsg.class : ChatOffline.class);
		intent.putExtra("from_userid", item.fromUserId);
		intent.putExtra("from_user", item.fromUserName);
		intent.putExtra("to_roomid", item.roomId);
		fragment.startActivity(intent);
	}
}
