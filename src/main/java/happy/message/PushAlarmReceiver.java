package happy.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tiange.hz.xliao.R;

import happy.SystemMsgNotify;
import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The hourly alarm that Start (and the push switch in the settings) sets. Each run fetches the
 * notices for the signed-in user, keeps the ones not seen before in the message table (SystemMsg
 * lists offline_message rows from user 0, which the offline server sends, not this table), and
 * shows each of them as a notification that opens it in SystemMsgNotify.
 * Reply: {"code":"A00006","data":[{"id":1,"title":"..","content":"..","type":0,"time":ms}]}.
 */
public class PushAlarmReceiver extends BroadcastReceiver {
	static final String PUSH_URL = "http://m.service.example/user/PushMessage.aspx?userid=";

	@Override
	public void onReceive(final Context context, Intent intent) {
		final PendingResult result = goAsync();
		new Thread("push_fetch") {
			@Override
			public void run() {
				try {
					fetchNotices(context.getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					result.finish();
				}
			}
		}.start();
	}

	static void fetchNotices(Context context) throws Exception {
		JSONObject json = new JSONObject(HttpUtil.get(PUSH_URL + AppStatus.appIndex));
		if (!"A00006".equals(json.optString("code")) || json.isNull("data")) {
			return;
		}
		JSONArray notices = json.getJSONArray("data");
		ChatDatabase database = new ChatDatabase(context);
		for (int i = 0; i < notices.length(); i++) {
			JSONObject notice = notices.getJSONObject(i);
			long id = notice.getLong("id");
			String title = notice.optString("title");
			String content = notice.optString("content");
			boolean isNew = false;
			synchronized (AppStatus.lock) {
				try {
					database.open();
					if (!database.hasMessage(id)) {
						database.insertMessage((int) AppStatus.appIndex, id, title, content,
								notice.optLong("time", System.currentTimeMillis()), notice.optInt("type"));
						isNew = true;
					}
				} finally {
					database.close();
				}
			}
			if (isNew) {
				showNotice(context, (int) id, title, content);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private static void showNotice(Context context, int id, String title, String content) {
		Intent intent = new Intent(context, SystemMsgNotify.class);
		intent.putExtra("txt", content);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.icon_notify)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentTitle(title.length() > 0 ? title : context.getString(R.string.app_name))
				.setContentText(content)
				.getNotification();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, notification);
	}
}
