/*
 * Launch screen that collects device identifiers, loads the stored account and session settings,
 * then logs in to one of a list of chat servers. onCreate runs initialize only when the network is
 * connected. initialize posts REQUEST_START_INIT to a background HandlerThread whose looper drives
 * a StartHandler, and dispatchMessage carries out the two request codes. Login walks the server
 * list until one connects, then schedules a repeating retry task, and switchServer tries the
 * remaining addresses. Progress and errors go to uiHandler as RESPONSE_* messages, and much of the
 * state is shared through static AppStatus fields.
 */
package happy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import happy.application.AppStatus;
import happy.config.ServerAddresses;
import happy.counter.AppCounter;
import happy.db.ChatDatabase;
import happy.exception.NetworkException;
import happy.message.PushAlarmReceiver;
import happy.model.Account;
import happy.model.ChatSession;
import happy.model.ServerInfo;
import happy.net.LoginTask;
import happy.task.CallbackTask;
import happy.task.TaskListener;
import happy.util.ApiClient;
import happy.util.FileNameUtil;
import happy.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Start extends Activity {
	/**
	 * Static list that startLogin reads by index and casts to ServerInfo; startLogin asks
	 * FileNameUtil.loadServerConfig to fill it only while it is empty, and because it is static it
	 * outlives any single Start instance.
	 */
	public static List<ServerInfo> activities = new ArrayList<ServerInfo>();

	private String userName = null;
	private String userKey = null;
	private int localVersionCode;
	String serverHost;
	int serverPort;
	
	Handler workHandler;
	private HandlerThread workThread;
	/**
	 * Request codes handled on the work thread by dispatchMessage.
	 */
	private final static int REQUEST_LOGIN = 1033;
	private final static int REQUEST_START_INIT = 1038;
	
	boolean loggedIn = false; 
	
	boolean networkUnavailable = false;
	
	/**
	 * Response codes sent to uiHandler, carrying status text in obj for RESPONSE_CONFIG_PARSED.
	 */
	private final static int RESPONSE_NET_ERROR = 1030;
	private final static int RESPONSE_LOGIN_ERROR = 1032;
	private final static int RESPONSE_CONFIG_PARSED = 1238;
	
	private ChatDatabase database = null;
	LoginTask loginManager = null;
	int loginType = 0;
	Account user;
	Timer retryTimer = null;
	TimerTask retryTask = null;
	
	/**
	 * Indexes into ServerAddresses.servers that switchServer has already given up on; it only
	 * grows while this activity lives.
	 */
	private List<Integer> triedServers = new ArrayList<Integer>();
	
	TextView statusText = null;
	
	Handler uiHandler = new StartMessageHandler(this);
	
	/**
	 * Runs the two work-thread steps; any exception is printed and swallowed, so the work thread
	 * keeps taking messages. REQUEST_START_INIT resolves the account first, because startLogin
	 * needs userName and userKey.
	 */
	final void dispatchMessage(Message msg) {
		try{
			switch (msg.what) {
			// 按服务器预定自动登录 
			case REQUEST_LOGIN:
				recordRecommendId();
				uiHandler.sendMessage(uiHandler.obtainMessage(RESPONSE_CONFIG_PARSED, 0, 0, "正在登录"));
				startLogin();
				recordLoginDay();
				loggedIn = true;
				break;
			case REQUEST_START_INIT:
				loadLoginUser();
				prepareUser();
				if (userName == null) {
					break;
				}
				uiHandler.sendMessage(uiHandler.obtainMessage(RESPONSE_CONFIG_PARSED, 0, 0, "更新配置文件中"));
				File baseConfig = getFileStreamPath("baseconfig.xml");
				if (AppStatus.isFirstRun)
					downloadUpdate();
				// isDebug is true on the first launch of each calendar day (see loadLocalPrefs),
				// so the base config is downloaded again once a day, and login then waits for that
				// download instead of being posted here.
				if (!AppStatus.isDebug && baseConfig.exists()) {
					workHandler.sendMessage(workHandler.obtainMessage(REQUEST_LOGIN));
				} else {
					downloadBaseConfig();
				}
				break;
			default:
				break;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The order matters: loadAttribute must set AppStatus.session before startPushService reads
	 * pushEnabled, and the work thread must exist before REQUEST_START_INIT is posted to
	 * workHandler.
	 */
	final void initialize() {
		statusText = (TextView) findViewById(R.id.status_text);
		database = new ChatDatabase(this);
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		AppStatus.deviceId = tm.getDeviceId();
		Logger.debug("Start", "imei:" + AppStatus.deviceId);
	
		WifiManager wifiMan = (WifiManager) this.getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		AppStatus.macAddress = wifiInfo.getMacAddress();
		// A missing MAC is stored as an empty string so later uses never see null.
		AppStatus.macAddress = (AppStatus.macAddress == null) ? "" : AppStatus.macAddress;
		Logger.debug("Start", "MAC:" + AppStatus.macAddress);
		
		showNotification();
		
		loadLoginUser();
		loadAttribute();
		startPushService();
		
		if (AppStatus.cacheMap == null) {
			startConfigTask();
		}

		startWorkThread();
		workHandler.sendMessage(workHandler.obtainMessage(REQUEST_START_INIT));
	}
	
	/**
	 * Posts a persistent notification with id 0 that reopens this launcher activity;
	 * FLAG_ONGOING_EVENT and FLAG_NO_CLEAR keep the user from clearing it, and onKeyDown removes
	 * it on back.
	 */
	@SuppressLint("NewApi")
	private void showNotification() {
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		String itemTitle = getString(R.string.app_name);
		String itemContent = getString(R.string.tip_app_run);
		String itemTicker = getString(R.string.app_name);
		
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setClass(this, Start.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
				Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		// 程序运行的时候，在通知上显示程序的图标
		
		if (Build.VERSION.SDK_INT > 11) {
			android.app.Notification.Builder builder = new Notification.Builder(this);
			builder.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.icon_notify)
				.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon))
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(false)
				.setOngoing(true)
				.setContentTitle(itemTitle)
				.setContentText(itemContent);
			@SuppressWarnings("deprecation")
			Notification itemNotification = builder.getNotification();
			itemNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			itemNotification.flags |= Notification.FLAG_NO_CLEAR;
			itemNotification.defaults = Notification.DEFAULT_LIGHTS;
			notificationManager.notify(0, itemNotification);
		} else {
			Notification itemNotification = new Notification(R.drawable.icon, itemTicker, System.currentTimeMillis());
			itemNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			itemNotification.flags |= Notification.FLAG_NO_CLEAR;
			itemNotification.defaults = Notification.DEFAULT_LIGHTS;
			itemNotification.setLatestEventInfo(this, itemTitle, itemContent, contentIntent);
			notificationManager.notify(0, itemNotification);
		}
	}
	
	/**
	 * Sets AppStatus.session from the database for the current user, or to a fresh ChatSession
	 * when there is no user or the query throws.
	 */
	private void loadAttribute() {
		try {
			if (user == null) {
				AppStatus.session = new ChatSession();
			}else {
				// Database access is guarded by AppStatus.lock and opened and closed inside the
				// block, the same pattern used by loadLoginUser, recordLoginDay and SystemMsg.
				synchronized (AppStatus.lock) {
					database.open();
					AppStatus.session = database.queryAttributes(user.userId); 
					database.close();
				}
			}
			
		} catch (Exception e) {
			Logger.debug("Start", "initAttribute error.");
			e.printStackTrace();
			database.close();
			AppStatus.session = new ChatSession();
		}
    }
	
	private void startPushService() {
		Logger.debug("Start", "startPushMessageService--" + AppStatus.session.pushEnabled);
		// Any earlier alarm for PushAlarmReceiver is cancelled first, then a new one repeats every
		// 3,600,000 ms (one hour) starting now and wakes the device.
		if (AppStatus.session.pushEnabled) {
			AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);
			am.cancel(PendingIntent.getBroadcast(this, 0, new Intent(this,
					PushAlarmReceiver.class), 0));
			am = (AlarmManager) this.getSystemService(ALARM_SERVICE);
			am.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis(), 60 * 60 * 1000, PendingIntent
					.getBroadcast(this, 0, new Intent(this,
						PushAlarmReceiver.class), 0));
		}
	}
	
	private void startWorkThread() {
		workThread = new HandlerThread("work_thread");
		workThread.start();
		// workHandler is bound to the new thread's looper, so messages posted to it run off the UI
		// thread.
		workHandler = new StartHandler(this, workThread.getLooper());
	}
	
	//初始化账户
	private void loadLoginUser() {
		try {
			synchronized (AppStatus.lock) {
				database.open();
				user = database.queryAccount();
				database.close();
			}
		} catch (Exception e) {
			database.close();
			e.printStackTrace();
		}
	}
	
	/**
	 * loadLocalPrefs is evaluated first in this condition, so its side effects on AppStatus happen
	 * on every call. A new account, either the fixed test account or a guest from ApiClient, is
	 * taken on first run or when the stored account is missing or lacks a name or key.
	 * AppStatus.isGuest is true only in that case.
	 */
	private void prepareUser() {
		if (loadLocalPrefs() || user == null || 
				TextUtils.isEmpty(user.account) || TextUtils.isEmpty(user.password)) {
			if (AppStatus.testMode) {
				user = new Account("400000000","123456",400000000L,1);
			} else {
				uiHandler.sendMessage(uiHandler.obtainMessage(RESPONSE_CONFIG_PARSED, 0, 0, "正在获取游客号"));
				try {
					user = ApiClient.getInstance().getGuestUser(this);
				} catch (NetworkException e) {
					Logger.debug("Start", "autoLogin 游客登录user获取出异常");
					e.printStackTrace();
					uiHandler.sendMessage(uiHandler.obtainMessage(RESPONSE_NET_ERROR));
					// On a guest failure it returns without setting userName and userKey, after
					// reporting RESPONSE_NET_ERROR.
					return;
				}
			}
			AppStatus.isGuest = true;
		} else {
			AppStatus.isGuest = false;
		}
		userName = user.account;
		userKey = user.password;
	}
	
	/**
	 * Returns AppStatus.isFirstRun, which is true only when no LocalVersion was stored yet; the
	 * current version code is then written, so later launches count as not first.
	 */
	private boolean loadLocalPrefs() {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			SharedPreferences pop = this.getSharedPreferences("happy88Properties", MODE_PRIVATE);
			int localVersion = pop.getInt("LocalVersion", 0); // 默认值为0
			localVersionCode = info.versionCode;
			Logger.debug("Start", "localVersion,info.versionCode : " + localVersion	+ ", "+ localVersionCode);
			if (localVersion == 0) {
				SharedPreferences.Editor size = pop.edit();
				size.putInt("LocalVersion", localVersionCode); // 将最新的版本号码记录下来
				size.commit();
				AppStatus.isFirstRun = true;
				AppCounter.sendCount(1);
			} else {
				AppStatus.isFirstRun = false;
				AppCounter.sendCount(2);
			}

			Date date = new Date();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
			// The yyyyMMdd digits are parsed as a long, so two days compare as plain numbers.
			long today = Long.valueOf(simpleDateFormat.format(date));
			long recordDay = pop.getLong("recordDay", 0);
			Logger.debug("Start", "today,recordDay: " + today +", " + recordDay);
			// On the first launch of a new day it stores today and sets isDebug true; later
			// launches the same day set it false.
			if (today != recordDay) {
				SharedPreferences.Editor size = pop.edit();
				size.putLong("recordDay", today);
				size.commit();
				AppStatus.isDebug = true;
			} else {
				AppStatus.isDebug = false;
			}
			// The saved recommend id is used only while the stored version equals the running
			// version code; otherwise roomTitle is null and recordRecommendId supplies a default.
			if (localVersion != localVersionCode) {
				AppStatus.roomTitle = null;
			} else {
				AppStatus.roomTitle = pop.getString("recommend", null);
			}
			
			// 获取上的登录服务器号码
			Logger.info("Start", "从xml中获取到推荐人号：" + AppStatus.roomTitle);
			// -1 means no server index was saved; startLogin treats negative values as 0.
			AppStatus.loginNumber = pop.getInt("login_number", -1);
			Logger.info("Start", "从xml中获取上次的登录接口号选择：" + AppStatus.loginNumber);
		} catch (Exception e) {
			// Any failure here leaves the AppStatus fields as they were and login continues.
			e.printStackTrace(); // 如果因为系统内部读取报出异常，继续登陆操作
		}
		return AppStatus.isFirstRun;
	}
	
	/**
	 * Tries the server at AppStatus.loginNumber first, then every other entry in activities in
	 * order, adding failed hosts to AppStatus.pendingList and saving the first index that
	 * connects. For example, with three servers and loginNumber 1, it tries 1, then 0, then 2. The
	 * retry timer is started only if some server connected.
	 */
	void startLogin() {
		Logger.debug("Start", "goLogin");
		loginManager = new LoginTask(this,uiHandler);
		loginType = 1;
		loginManager.setLoginInfo("0", userName,
				userKey, loginType, AppStatus.deviceId, AppStatus.roomTitle);
		
		if (AppStatus.testMode) {
			serverHost = "203.0.113.10";
			serverPort = 7531;
			if (!tryConnect()) {
				uiHandler.sendMessage(uiHandler.obtainMessage(
						RESPONSE_LOGIN_ERROR));
			}
		} else {
			if (activities.size() < 1) {
				FileNameUtil.loadServerConfig(this);
			}
			if (AppStatus.loginNumber < 0){
				AppStatus.loginNumber = 0;
			}
			
			serverHost = ((ServerInfo) activities.get(AppStatus.loginNumber)).host;
			serverPort = ((ServerInfo) activities.get(AppStatus.loginNumber)).port;
			if (!tryConnect()) {
				AppStatus.pendingList.add(serverHost);
				boolean connected = false;
				for (int i = 0; i < activities.size(); i++) {
					if (i == AppStatus.loginNumber) {
						continue;
					}
					serverHost = ((ServerInfo) activities.get(i)).host;
					serverPort = ((ServerInfo) activities.get(i)).port;
					if (tryConnect()) {
						AppStatus.loginNumber = i;
						connected = true;
						break;
					} else {
						AppStatus.pendingList.add(serverHost);
					}
				}
				// pendingList is static and is not cleared here; a login error is reported only
				// when no server in the list connected.
				if (!connected) {
					uiHandler.sendMessage(uiHandler.obtainMessage(RESPONSE_LOGIN_ERROR));
					return;
				}
			}
			
			// Timer(true) is a daemon timer, so it does not keep the process alive. The task
			// repeats every AppStatus.timerPeriod until switchServer or onDestroy cancels it.
			retryTask = new StartDelayTask(this);
			retryTimer = new Timer(true);
			retryTimer.schedule(retryTask, AppStatus.timerPeriod, AppStatus.timerPeriod);
		}
	}
	
	/**
	 * Uses the serverHost and serverPort fields, so callers set both first.
	 */
	private boolean tryConnect() {
		return loginManager.connectServer(serverHost,serverPort);
	}
	
	private void downloadBaseConfig() {
		String sValue = "http://config.example/tgurl/baseconfig.xml";
		Logger.debug("Start", "baseconfig sValue==" + sValue);
		// The download runs on its own thread, so the work thread is not blocked.
		ConfigDownloadThread2 downLoad = new ConfigDownloadThread2(this, sValue);
        downLoad.start();
	}
	
	/**
	 * Called only on first run from dispatchMessage, and runs on its own thread.
	 */
	private void downloadUpdate() {
		RandomRoomFetchThread checkupdata = new RandomRoomFetchThread(this);
		checkupdata.start();
	}

	/**
	 * When the application is not online, it marks the current index as tried and tries each
	 * ServerAddresses entry not already pending or tried, all on port 7526. It gives up once
	 * pending plus tried entries cover the list: with 4 servers, 2 pending hosts and 2 tried
	 * indexes, 2 + 2 >= 4 reports RESPONSE_LOGIN_ERROR and stops the retry timer. When online, it
	 * only stops the timer.
	 */
	final void switchServer() {
		if (!((AppStatus) getApplicationContext()).isOnline()) {
			triedServers.add(AppStatus.loginNumber);
			
			for (int i = 0; i < ServerAddresses.servers.length; i++) {
				if (AppStatus.pendingList.contains(ServerAddresses.servers[i]) //跳过已经尝试过的服务器
						|| triedServers.contains(i)) {
					continue;
				}
				
				serverHost = ServerAddresses.servers[i];
				serverPort = 7526;
				if(tryConnect()){
					AppStatus.loginNumber = i;
					break;
				}else{
					AppStatus.pendingList.add(serverHost);
				}
			}
			
			if (AppStatus.pendingList.size() >= ServerAddresses.servers.length
					|| AppStatus.pendingList.size() + triedServers.size() >= ServerAddresses.servers.length) {
				uiHandler.sendMessage(uiHandler.obtainMessage(RESPONSE_LOGIN_ERROR));
				Logger.debug("Start","所有服务器不是挂了就是没反应");
				if (retryTimer != null || retryTask != null) {
					retryTimer.cancel();
					retryTask.cancel();
					retryTask = null;
					retryTimer = null;
				}
			} else {
				Logger.debug("Start", "切换服务器登录:"+AppStatus.loginNumber ); 
			} 
		} else {
			Logger.debug("Start", "changeLogin 已经登录.");
			if (retryTimer != null || retryTask != null) {
				retryTimer.cancel();
				retryTask.cancel();
				retryTask = null;
				retryTimer = null;
			}
		}
	}
	
	/**
	 * When no recommend id is known, it falls back to a fixed id (a different one in testMode),
	 * saves it under "recommend" for later launches, and on first run reports it to MobclickAgent
	 * as a "first_enter" event.
	 */
	private void recordRecommendId() {
		Logger.debug("Start", "getMyRecommendId--AppStatus.recommendID: "+ AppStatus.roomTitle );	
		if (AppStatus.roomTitle == null) {
			if (TextUtils.isEmpty(AppStatus.roomTitle)) {
				if (AppStatus.testMode) {
					AppStatus.roomTitle = "90150";
				} else {
					AppStatus.roomTitle = "14";
				}
			}	
			SharedPreferences pop = this.getSharedPreferences("happy88Properties", MODE_PRIVATE);
			SharedPreferences.Editor size = pop.edit();
			size.putString("recommend", AppStatus.roomTitle);
			size.commit();
			if (AppStatus.isFirstRun) {
				MobclickAgent.onEvent(this, "first_enter",AppStatus.roomTitle);
			}
		}
	}
	
	private TaskListener configListener = new StartLoginCallback(this);
	private CallbackTask configTask;

	/**
	 * Cancels an earlier task that is still running before starting a new CallbackTask, whose
	 * results go to configListener; initialize calls this only while AppStatus.cacheMap is null.
	 */
	private void startConfigTask() {
		if (configTask != null) {
			if (configTask.getStatus() == AsyncTask.Status.RUNNING) {
				configTask.cancel(true);
				configTask = null;
			}
		}
		configTask = new CallbackTask(configListener);
		configTask.execute(new Void[0]);
	}
	
    /**
     * Clears voice history when the newest voice record is at least two whole days old. The
     * integer divisions truncate, so 47 hours gives 1 and keeps the history, while 48 hours gives
     * 2 and clears it. A null time means there are no records.
     */
    protected void recordLoginDay() {
    	synchronized (AppStatus.lock) {
    		database.open();
    		
    		database.beginTransaction();
    		Long lastTime = database.queryLatestVoiceTime();
    		
			if (lastTime != null
					&& (System.currentTimeMillis() - lastTime) / 1000 / 3600 / 24 >= 2) {
				database.clearVoiceHistory();
			}
			database.commitTransaction();
    		database.close();
    	}
    }

	private List pendingServers = new ArrayList();

	public Handler getUiHandler() {
		return uiHandler;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start_layout);
		Logger.debug("Start", "onCreate TaskID:" + getTaskId() + "," + getLocalClassName());
		AppStatus.startPage = this;
		
		try {
			FileNameUtil.registerNetworkReceiver(this);
		} catch (Exception e) {
			Logger.debug("Start", "startNetWorkReceiver error.");
		}
		
		AppStatus.testMode = false;
		if (!FileNameUtil.isNetworkConnected(this)) {
			networkUnavailable = true;
		} else {
			initialize();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("Start", "onDestroy()");
		AppStatus.startPage = null;
		try {
			FileNameUtil.unregisterNetworkReceiver(this);
		} catch (Exception e) {
			Logger.debug("Start", "stopNetWorkReceiver error.");
		}
		if (workThread != null) {
			workThread.quit();
			workThread = null;
		}
		if (retryTimer != null) {
			retryTimer.cancel();
			retryTimer = null;
			retryTask = null;
		}
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		Logger.debug("Start", "onPause()");
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		// Only marks networkUnavailable when offline; it never clears the flag or runs initialize.
		super.onResume();
		MobclickAgent.onResume(this);
		if (!FileNameUtil.isNetworkConnected(this)) {
			networkUnavailable = true;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Logger.debug("Start", "onStop()");
		super.onStop();
	}
}
