package happy;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.net.ChatMessage;

/**
 * MessageFragment's handler: what 1 reloads the conversations (a message came in), 2 deletes the
 * conversation with obj's sender (edit mode) and reloads, 3 hides the tip (ResetTimerTask).
 */
class MessageFragmentHandler extends Handler {

	final MessageFragment fragment;

	MessageFragmentHandler(MessageFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (fragment.getActivity() == null)
			return;
		switch (msg.what) {
		case 2:
			ChatDatabase database = new ChatDatabase(fragment.getActivity());
			synchronized (AppStatus.lock) {
				try {
					database.open();
					database.deleteOfflineMessages(((ChatMessage) msg.obj).fromUserId, AppStatus.appIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
				database.close();
			}
			fragment.refreshView();
			break;
		case 1:
			fragment.refreshView();
			break;
		case 3:
			fragment.tipIcon.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
