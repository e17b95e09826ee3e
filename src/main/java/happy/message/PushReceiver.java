package happy.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import happy.application.AppStatus;
import happy.db.ChatDatabase;

/**
 * MainActivity's receiver of "happy88.push.Notification_Receiver", which the hall sends after it
 * marks messages read. It counts the user's unread messages again and hands the count to the
 * handler as what 1224, arg1 = count, obj 9, as MessageFragment reports it.
 */
public class PushReceiver extends BroadcastReceiver {
	private final Handler handler;

	public PushReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int count = 0;
		ChatDatabase database = new ChatDatabase(context);
		synchronized (AppStatus.lock) {
			try {
				database.open();
				count = database.countUnread(AppStatus.appIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}
			database.close();
		}
		handler.sendMessage(handler.obtainMessage(1224, count, 0, Integer.valueOf(9)));
	}
}
