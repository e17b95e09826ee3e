package happy;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.net.ChatMessage;
import happy.util.FileNameUtil;
import happy.util.Logger;
import happy.view.MessageAdapter;

import java.util.Date;

/**
 * MainActivity's handler. From the offline socket: 1126 a received message (saved, shown in an
 * open chat with its sender, else counted on the Messages tab and notified), 1124 a refused send,
 * 1229 the chat peer's presence (arg1, to ChatOffline as what 2), 1133 the link closed (the
 * heartbeat then reconnects). From the screens: 1224 the unread count (arg1), 1225 arg1 messages
 * read, 1226 a private message to send (obj), 1227 log in to the offline server again, 1228 ask
 * whether the chat peer (obj "11_peer_room") is online, 1230 offline receiving on (arg1 1) or off,
 * 1132 a connection text, 1025/1026 network lost/back (the app is offline until the network that
 * it lost comes back, so the screens use their stored lists), 2 the inviter's room invitation (Start).
 */
class MainActivityHandler extends Handler {

	final MainActivity activity;
	/** Set when 1025 took the app offline (for any MainActivity opened later too). */
	static boolean networkLost;

	MainActivityHandler(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 1126:
				receive((ChatMessage) msg.obj);
				break;
			case 1124:
			case 1132:
				Logger.info("MainActivity", String.valueOf(msg.obj));
				if (!activity.paused)
					Toast.makeText(activity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case 1224:
				showUnread(msg.arg1);
				break;
			case 1225:
				showUnread(Math.max(0, activity.unreadCount - msg.arg1));
				break;
			case 1226:
				send((ChatMessage) msg.obj);
				break;
			case 1227:
				activity.startBackgroundTask(false);
				break;
			case 1228:
				if (MainActivity.offlineConnection != null)
					MainActivity.offlineConnection.sendOnlineCheck((String) msg.obj);
				break;
			case 1229:
				Activity chat = AppStatus.findActivity("ChatOffline");
				if (chat != null)
					((ChatOffline) chat).getHandler().sendMessage(((ChatOffline) chat).getHandler().obtainMessage(2, msg.arg1, 0));
				break;
			case 1230:
				if (msg.arg1 == 1)
					activity.startBackgroundTask(false);
				else
					activity.closeThreads();
				break;
			case 1133:
				if (MainActivity.offlineConnection != null) {
					MainActivity.offlineConnection.disconnect();
					MainActivity.offlineConnection = null;
				}
				break;
			case 1025:
				activity.closeThreads();
				networkLost |= ((AppStatus) activity.getApplicationContext()).isOnline();
				((AppStatus) activity.getApplicationContext()).setOnline(false);
				break;
			case 1026:
				if (networkLost)
					((AppStatus) activity.getApplicationContext()).setOnline(true);
				networkLost = false;
				if (MainActivity.offlineConnection == null)
					activity.startBackgroundTask(false);
				break;
			case 2:
				Fragment hall = activity.getSupportFragmentManager().findFragmentById(R.id.HallFrame);
				if (hall instanceof HallFragment)
					((HallFragment) hall).showInviteDialog();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The Messages tab's badge; 0 hides it. */
	private void showUnread(int count) {
		activity.unreadCount = count;
		activity.hintView.setText(String.valueOf(count));
		activity.hintView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/** The socket fills fromId/fromName/text...; the screens and the database read the stored-message names. */
	private void receive(ChatMessage in) {
		Date sent = FileNameUtil.parseDateQuietly(in.sendTime, "yyyy-MM-dd HH:mm:ss");
		ChatMessage message = new ChatMessage(0, in.fromId, in.toId, in.fromName, in.fromSex, 0, in.type, in.text,
				sent != null ? sent.getTime() : System.currentTimeMillis());
		// ChatOffline marks its peer in MessageFragment.tipCount/lastTime while it is open.
		boolean open = MessageFragment.tipCount == 1 && MessageFragment.lastTime == message.fromUserId;
		activity.saveMessage(message, open ? 1 : 0);
		Activity chat = AppStatus.findActivity("ChatOffline");
		if (open && chat != null) {
			((ChatOffline) chat).getHandler().sendMessage(((ChatOffline) chat).getHandler().obtainMessage(1, message));
		} else {
			showUnread(activity.unreadCount + 1);
			String text = MessageAdapter.decode(message.content, activity, null).toString();
			activity.showNotification(message.fromUserId == 0 ? text : message.fromUserName + ": " + text, message);
		}
		Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.MessageFrame);
		if (list instanceof MessageFragment && list.isResumed())
			((MessageFragment) list).getHandler().sendEmptyMessage(1);
	}

	/** ChatOffline's message, under the names the offline socket writes. */
	private void send(ChatMessage message) {
		if (MainActivity.offlineConnection == null)
			return;
		message.fromId = message.fromUserId;
		message.toId = message.toUserId;
		message.fromName = message.fromUserName;
		message.toName = message.toUserName;
		MainActivity.offlineConnection.sendChatLog(message, message.content, false);
	}
}
