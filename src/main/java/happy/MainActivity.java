/*
 * Main tabbed screen of the chat app, which also runs the offline-message link for a logged-in,
 * non-guest user. onCreate loads the saved session, builds the tabs, shows an ongoing notification
 * and starts a LoginThread; connectOfflineServer, reconnect, startHeartbeat and startReceiveThread
 * then manage the socket, the heartbeat timer and the receive thread. All of them share the static
 * offlineConnection and the offlineConnected flag, and they report progress to mainHandler.
 * closeThreads and onDestroy cancel every timer and drop the socket, and a second back press
 * within two seconds finishes every stacked activity and exits the process.
 */
package happy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.umeng.common.Log;
import com.umeng.update.UmengUpdateAgent;

import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.message.PushReceiver;
import happy.model.ChatSession;
import happy.net.ChatMessage;
import happy.net.OfflineSocket;
import happy.counter.AppCounter;
import happy.util.ConfigUtil;
import happy.util.FileNameUtil;
import happy.util.Logger;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends UserActivity {

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: at density 1.5, 3 dp gives 4.5
	 * + 0.5 = 5.0, so the result is 5 rather than 4.
	 */
	public static int dipToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Static, so it outlives this activity instance; connectOfflineServer replaces it, and
	 * closeThreads disconnects it and sets it to null.
	 */
	public static OfflineSocket offlineConnection = null;// 收接离线消息线程

	static int instanceCount = 0;
	/**
	 * Set to true in reconnect just before the login packet is sent on a fresh socket.
	 */
	public static boolean offlineReady = true;

	Timer heartbeatTimer, connectTimer;
	NotificationManager notificationManager;
	private PushReceiver pushReceiver;
	TextView hintView;
	TabHost tabHost;
	private RelativeLayout hallTabView, bickerTabView, messageTabView;
	RelativeLayout bickerContainer;
	ImageView tabIcon, messageIcon, bickerIcon, bickerButton;
	// 首页底部tabs

	private long lastBackPressTime = 0;
	private ChatDatabase database = null;
	int currentTab = 0;

	private TimerTask heartbeatTask = null;
	private Thread receiveThread = null;

	TimerTask connectTask = null;
	/**
	 * Set to true only by a successful connect; startHeartbeat and closeThreads reset it, and
	 * reconnect checks it to skip redundant attempts.
	 */
	boolean offlineConnected = false;
	int attemptCount = 0;

	Handler uiHandler = null;
	Handler timerHandler = null;

	/**
	 * True between onPause and the next onResume.
	 */
	boolean paused = false;// 是否处于paused状态，已调用onPause() 

	int unreadCount = 0;

	private Timer pollTimer = null;
	private TimerTask pollTask = null;
	private Timer toggleTimer = null;
	
	boolean pending = false;

	/**
	 * Receives status messages from reconnect and is shared with PushReceiver and OfflineSocket,
	 * so their callbacks reach this activity through one handler.
	 */
	Handler mainHandler = new MainActivityHandler(this);

	@Override
	public Handler getHandler() {
		return mainHandler;
	}

	/**
	 * Tab indices match the order initViews adds them: Bicker 0, Hall 1, Message 2. Any name other
	 * than "TabHall" or "TabMessage" selects tab 0, and a null name throws at equals.
	 */
	public void switchTab(String name) {

		if (name.equals("TabHall")) {
			currentTab = 1;
			tabIcon.setImageResource(R.drawable.hall_victory_selected);
			tabIcon.setBackgroundResource(R.drawable.icon_bg);
			// While the app is not yet initialized, the hall fragment's bottom bar is hidden
			// whenever the hall tab is chosen.
			if (AppStatus.initialized == false)
				HallFragment.bottomBar.setVisibility(View.GONE);
		} else if (name.equals("TabMessage")) {
			currentTab = 2;
			messageIcon.setImageResource(R.drawable.message_selected);
			messageIcon.setBackgroundResource(R.drawable.icon_bg);
		} else {
			currentTab = 0;
		}
		tabHost.setCurrentTab(currentTab);
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	/**
	 * attempt is used only in the status text, so "第3次连接" is shown for attempt 3. Each status
	 * string is posted to mainHandler with message code 1132 instead of touching views from the
	 * calling thread.
	 */
	void reconnect(int attempt) {
		if (offlineConnected)// 如果重分配之前已经连上了，则不会重新试探连接服务器
			return;
		else {
			Logger.info("MainActivity", "ReConnect");
			// A reconnect is tried only for these two networkState values; any other value posts
			// the "network not connected" text and returns.
			if (FileNameUtil.networkState == 11 || FileNameUtil.networkState == 22) {
				String info = "正在重新建立连接..." + "第" + attempt + "次连接";
				mainHandler.sendMessage(mainHandler.obtainMessage(1132, info));

				boolean result = connectOfflineServer();
				if (!result) {
					mainHandler.sendMessage(mainHandler.obtainMessage(1132, "服务器连接失败，请稍后再试..."));
					offlineConnected = false;
				} else {
					mainHandler.sendMessage(mainHandler.obtainMessage(1132, "服务器重连成功..."));
					offlineConnected = true;

					// A running heartbeat is stopped once the link is back, before the login is
					// resent and a new receive thread is started.
					if (heartbeatTask != null) {
						heartbeatTask.cancel();
						heartbeatTask = null;
					}
					if (heartbeatTimer != null) {
						heartbeatTimer.cancel();
						heartbeatTimer = null;
					}
					if (offlineConnection != null) {
						offlineReady = true;
						offlineConnection.sendLogin();
						startReceiveThread();	// 启动离线消息接收
					}
				}
			} else {
				mainHandler.sendMessage(mainHandler.obtainMessage(1132, "网络未连接，请重设网络！"));
			}
		}
	}

	/**
	 * The socket is disconnected first, then each task and timer is cancelled and nulled, so later
	 * start calls see null and build fresh ones. receiveThread is only dereferenced here, not
	 * stopped.
	 */
	final void closeThreads() {
		Logger.debug("MainActivity", "closeThread");
		
		if (offlineConnection != null) {
			offlineConnection.disconnect();
			offlineConnection = null;
		}
		
		if (heartbeatTask != null) {
			heartbeatTask.cancel();
			heartbeatTask = null;
		}
		if (heartbeatTimer != null) {
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}
		if (connectTask != null) {
			connectTask.cancel();
			connectTask = null;
		}
		if (connectTimer != null) {
			connectTimer.cancel();
			connectTimer = null;
		}
		if (receiveThread != null) {
			receiveThread = null;
		}
		
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		if (pollTask != null) {
			pollTask.cancel();
			pollTask = null;
		}

		// Cleared last, so the next reconnect call does not return early.
		offlineConnected = false;
	}


	/**
	 * Holds AppStatus.lock for the whole open, insert, commit and close sequence, because
	 * loadAttribute uses the same database under the same lock. A null message still opens and
	 * commits an empty transaction.
	 */
	void saveMessage(ChatMessage message, int state) {
		try {
			synchronized (AppStatus.lock) {
				database.open();
				database.beginTransaction();
				if (message != null) {
					try {
						// sendTime must match yyyy-MM-dd HH:mm:ss. A parse or insert failure is
						// printed and the transaction is still committed, so the database is
						// always closed.
						Date date = FileNameUtil.parseDate(message.sendTime, "yyyy-MM-dd HH:mm:ss");
						database.insertOfflineMessage(message.toUserId,
								message.fromUserId,
								message.fromUser,
								message.toUser,
								message.toRoomId,
								message.messageFlag,
								message.content,
								date.getTime(),
								state);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				database.commitTransaction();
				database.close();
			}
		} catch (Exception e) {
			database.close();
			e.printStackTrace();
		}

	}

	@SuppressLint("NewApi")
	void showNotification(String string, ChatMessage message) {
		// The extras tell ChatOffline whose conversation to open. CLEAR_TOP with NEW_TASK reuses
		// an existing ChatOffline instead of stacking a new one.
		Intent intent = new Intent(this, ChatOffline.class);// 离线消息Activity
		intent.putExtra("from_userid", message.fromUserId);
		intent.putExtra("from_user", message.fromUser);
		intent.putExtra("to_roomid", message.toRoomId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// A fixed request code with FLAG_UPDATE_CURRENT means one PendingIntent is reused, and its
		// extras are overwritten by the newest message.
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				R.string.news, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// API 12 and above use Notification.Builder. Older versions build the Notification
		// directly and attach contentIntent by hand.
		if (Build.VERSION.SDK_INT > 11) {
			Notification.Builder noiti = new Notification.Builder(this)
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.ic_stat_notify_msg)
					.setLargeIcon(
							BitmapFactory.decodeResource(this.getResources(),
									R.drawable.icon))
					.setWhen(System.currentTimeMillis())
					.setContentTitle(getString(R.string.news))
					.setContentText(string);
			Notification notification = noiti.getNotification();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			try {
				// Sound and vibration follow the user's session settings and are skipped while
				// session is null.
				if (AppStatus.session != null && AppStatus.session.notifyEnabled) {
					notification.defaults |= Notification.DEFAULT_SOUND;
				}
				if (AppStatus.session != null && AppStatus.session.vibrateEnabled) {
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// Every message notifies under the same id, so a new one replaces the previous one,
			// and onDestroy cancels it by that id.
			notificationManager.notify(R.layout.activity_offline_chat,
					notification);
		} else {
			Notification notification = new Notification(
					R.drawable.icon,
					string,
					System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			try {
				if (AppStatus.session != null && AppStatus.session.notifyEnabled) {
					notification.defaults |= Notification.DEFAULT_SOUND;
				}
				if (AppStatus.session != null && AppStatus.session.vibrateEnabled) {
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			notification.contentIntent = contentIntent;
			notificationManager.notify(R.layout.activity_offline_chat,
					notification);
		}
	}

	/**
	 * Starts a new LoginThread on each call. onCreate calls it, and onResume calls it again only
	 * after a login has just succeeded.
	 */
	void startBackgroundTask(boolean delay) {
		LoginThread loginThread = new LoginThread(this);
		loginThread.start();
	}

	/**
	 * The receiver forwards broadcasts with this action to mainHandler. onDestroy unregisters it,
	 * so each onCreate must be paired with one onDestroy.
	 */
	private void registerPushReceiver() {
		pushReceiver = new PushReceiver(mainHandler);
		IntentFilter pushFilter = new IntentFilter();
		pushFilter.addAction("happy88.push.Notification_Receiver");
		this.registerReceiver(pushReceiver, pushFilter);		
	}

	/**
	 * Any previous heartbeat is cancelled first so only one runs. The new one fires after 1 s and
	 * then every 10 s on a daemon Timer, which does not keep the process alive.
	 */
	final void startHeartbeat() {
		offlineConnected = false;
		if (heartbeatTask != null) {
			heartbeatTask.cancel();
			heartbeatTask = null;
		}
		if (heartbeatTimer != null) {
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}
		heartbeatTask = new HeartbeatTask(this);// 心跳包
		heartbeatTimer = new Timer(true);
		heartbeatTimer.schedule(heartbeatTask, 1000, 10000);
	}

	/**
	 * Returns false without connecting when the app is offline or the user is a guest. Otherwise
	 * any old socket is disconnected before a new one is made, so two connections never coexist.
	 */
	final boolean connectOfflineServer() {
		boolean successed = false;
		try {
			AppStatus app = (AppStatus) getApplicationContext();
			
			if (app.isOnline() == false || AppStatus.isGuest == true) {
				Logger.info("MainActivity", "未登录，不开启离线消息监听.");
				successed = false;				
			} else {
				Logger.info("MainActivity", "已登录，可以开启离线消息监听.");

				if (offlineConnection != null) {// 离线Socket没有关闭
					offlineConnection.disconnect();
					offlineConnection = null;
				}
	
				offlineConnection = new OfflineSocket(this, mainHandler);

				// The server is chosen by AppStatus.testMode, and both choices use port 6000.
				String addr = AppStatus.testMode ? "203.0.113.20"
						: "203.0.113.29";
				int port = 6000;
				offlineConnection.setServerAddress(addr, port);
				// Any exception during setup falls through to the catch block and is reported as
				// failure, not rethrown.
				if (offlineConnection.connect(addr, port)) {
					Logger.info("MainActivity", "Connect offline Server Successed.");
					offlineConnected = true;
					successed = true;
				} else {
					Logger.info("MainActivity", "Connect offline Server Failed.");
					successed = false;
				}
			}
		} catch (Exception e) {
			Logger.info("MainActivity", "Connect offline Server Failed.");
			successed = false;
		}
		return successed;
	}


	/**
	 * If the query or open throws, the database is closed and session falls back to a default
	 * ChatSession, so callers always find a session afterwards.
	 */
	private void loadAttribute() {
		try {
			synchronized (AppStatus.lock) {
				database.open();
				AppStatus.session = database.queryAttributes(AppStatus.appIndex);
				database.close();
			}
		} catch (Exception e) {
			Logger.info("MainActivity", "initAttribute error.");
			e.printStackTrace();
			database.close();
			AppStatus.session = new ChatSession();
		}
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void showOngoingNotification() {
		// Uses a local manager because the notificationManager field is not yet assigned when
		// onCreate calls this.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		String text = getString(R.string.news);
		String contentText = getString(R.string.vest_pocket_mode);

		Intent notificationIntent = new Intent();
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setClass(this, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Tapping the notification brings the existing task back to the front through the launcher
		// category.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		if (Build.VERSION.SDK_INT > 11) {
			Notification.Builder noiti = new Notification.Builder(this)
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.ic_stat_notify_msg)
					.setLargeIcon(
							BitmapFactory.decodeResource(this.getResources(),
									R.drawable.icon))
					.setTicker(contentText).setWhen(System.currentTimeMillis())
					.setAutoCancel(false).setOngoing(true)
					.setContentTitle(text).setContentText(contentText);

			Notification notification = noiti.getNotification();
			// Ongoing and no-clear keep this notice pinned under id 0, separate from the message
			// notification id.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notificationManager.notify(0, notification);
		} else {
			Notification notification = new Notification(R.drawable.icon,
					getString(R.string.news), System.currentTimeMillis());
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.contentIntent = contentIntent;
			notificationManager.notify(0, notification);
		}

	}

	/**
	 * ToggleLayoutTask runs every 500 ms after a 500 ms delay. The Timer is stored in toggleTimer;
	 * closeThreads does not cancel it, onDestroy does.
	 */
	private void updateLoginState() {
		bickerButton.setOnClickListener(new TalkEventsClickListener(this));
		toggleTimer = new Timer();
		toggleTimer.schedule(new ToggleLayoutTask(this), 500, 500);
	}

	private void bindClickListeners() {
		// Each of the three tab indicators is inflated from the same layout, and its tabIcon child
		// is looked up in that indicator, not in the activity. initViews depends on these views,
		// so this must run first.
		bickerContainer = (RelativeLayout) findViewById(R.id.BikerContainer);
		bickerButton = (ImageView) findViewById(R.id.BikerButton);
		if (!"1".equals(ConfigUtil.getConfig(this, "BickerOpen")))
			bickerButton.setVisibility(View.GONE);

		bickerTabView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabwidget_linear, null);
		bickerIcon = (ImageView) bickerTabView.findViewById(R.id.tabIcon);
		bickerIcon.setImageResource(R.drawable.icon_bicker_selected);
		bickerIcon.setBackgroundResource(R.drawable.icon_bg);
		
		hallTabView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabwidget_linear, null);
		tabIcon = (ImageView) hallTabView.findViewById(R.id.tabIcon);

		messageTabView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabwidget_linear, null);

		messageIcon = (ImageView) messageTabView.findViewById(R.id.tabIcon);
		messageIcon.setImageResource(R.drawable.icon_message);

		// The hint on the message tab starts hidden, and onResume hides it again when there is no
		// logged-in account.
		hintView = (TextView) messageTabView.findViewById(R.id.tabHint);
		hintView.setVisibility(View.GONE);
	}

	private void initViews() {
		// setup() must come before addTab for a TabHost found with findViewById.
		tabHost.setup();
		// The Bicker tab is always added at index 0 so the indices stay fixed. When the
		// "BickerOpen" config is not "1", its indicator is hidden and index 1 (Hall) becomes the
		// start tab.
		tabHost.addTab(tabHost.newTabSpec("TabBicker").setIndicator(bickerTabView).setContent(R.id.BickerFrame));
		if ("1".equals(ConfigUtil.getConfig(this, "BickerOpen"))) {
			tabIcon.setImageResource(R.drawable.icon_room_selected);
		} else {
			bickerTabView.setVisibility(View.GONE);
			tabIcon.setImageResource(R.drawable.hall_victory_selected);
			currentTab = 1;
		}

		tabHost.addTab(tabHost.newTabSpec("TabHall").setIndicator(hallTabView).setContent(R.id.HallFrame));
		tabHost.addTab(tabHost.newTabSpec("TabMessage").setIndicator(messageTabView).setContent(R.id.MessageFrame));
		tabHost.setCurrentTab(currentTab);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.info("MainActivity", "Main onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppStatus.pushActivity(this);
		AppStatus.initImageLoader(this);
		ShareSDK.initSDK(this);
		
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // SD卡未挂载
			AppStatus.soundEnabled = false;
		}

		// The database must exist before loadAttribute runs below.
		database = new ChatDatabase(this);
		registerPushReceiver();
		showOngoingNotification();
		try {
			FileNameUtil.registerNetworkReceiver(this);
		} catch (Exception e2) {
			Logger.info("MainActivity", "startNetWorkReceiver error.");
		}

		AppStatus app = (AppStatus) getApplicationContext();
		// The stored session is read only for a logged-in, non-guest user; otherwise the check
		// below supplies a default.
		if (app.isOnline() && !AppStatus.isGuest) {
			loadAttribute();
		}
		
		if (AppStatus.session == null) {
			AppStatus.session = new ChatSession(); // 防止读账号出错导致session为空
		}

		// The order matters: tabHost and the indicator views must exist before initViews, and
		// notificationManager before any showNotification call.
		tabHost = (TabHost) findViewById(R.id.Tabs);
		bindClickListeners();
		initViews();

		notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		startBackgroundTask(false);
		tabHost.setOnTabChangedListener(new TabChangeListener(this));
		// Runs after initViews because ToggleLayoutTask and the click listener work on views
		// created above.
		updateLoginState();
		
		// Enables the update library's logging, then asks for an update check on any network type,
		// not just Wi-Fi.
		Log.LOG = true;
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setOnDownloadListener(null);
		UmengUpdateAgent.update(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
		Logger.info("MainActivity", "onDestroy()");
		AppStatus.removeActivity(this);
		this.unregisterReceiver(pushReceiver);
		try {
			FileNameUtil.unregisterNetworkReceiver(this);
		} catch (Exception e2) {
			Logger.info("MainActivity", "stopNetWorkReceiver error.");
		}
		// Cancels the message notification by the same id showNotification used. The ongoing id-0
		// notice is left in place.
		notificationManager.cancel(R.layout.activity_offline_chat);
		closeThreads();
		if (toggleTimer != null) {
			toggleTimer.cancel();
			toggleTimer = null;
		}
	}

	// 再按一次退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// lastBackPressTime starts at 0, so the first press always shows the toast. A second
			// press within 2000 ms of the last recorded one exits.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				// Sends usage event 8 to AppCounter before shutting down.
				AppCounter.sendCount(8);
				
				if (AppStatus.activityStack != null) {
					// Finishes every stacked activity still alive, cancels all of this app's
					// notifications, and then ends the process with System.exit.
					for (Activity activity : (List<Activity>) AppStatus.activityStack) {
						if (!activity.isFinishing()) {
							activity.finish();
						}
					}
				}
				
				NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancelAll(); // 取消通知				
				System.exit(0);
			}
			// Consumes a first back press, so it never reaches the default handler, which would
			// finish only this activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.info("MainActivity", "onNewIntent");
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
			
		Logger.info("MainActivity", "onPause");
	}

	/**
	 * Stops any pending connect retry before starting ReceiveThread, so the retry timer and the
	 * receiver do not run at once.
	 */
	final void startReceiveThread() {
		if (connectTask != null) {
			connectTask.cancel();
			connectTask = null;
		}
		if (connectTimer != null) {
			connectTimer.cancel();
			connectTimer = null;
		}

		receiveThread = new ReceiveThread(this);
		receiveThread.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		
		Logger.info("MainActivity", "onResume");
		// The flag is reset right away, so the session reload and the new LoginThread happen once
		// per successful login, not on every resume.
		if (AppStatus.loginSucceeded) {
			AppStatus.loginSucceeded = false;
			AppStatus app = (AppStatus) getApplicationContext();
			
			if (app.isOnline() && !AppStatus.isGuest) {
				loadAttribute();
			} else {
				hintView.setVisibility(View.GONE);
			}
			if (AppStatus.session == null) { 
				AppStatus.session = new ChatSession(); // 防止读账号出错导致session为空
			}			
			startBackgroundTask(false);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.info("MainActivity", "onStart");
	}
}
