/*
 * Logs a user in with an account and password, or through QQ via the Tencent SDK or Sina via
 * ShareSDK, which exchange a third-party token for an account and password. startLogin shows a
 * loading dialog and sends message 1033 to a handler on a background looper. dispatchMessage
 * handles 1033 by calling goLogin, which picks a reachable server from Start.activities and tries
 * the others in turn when the current one fails. Failures reach loginHandler as message 1033's
 * counterpart, 1032. The methods that save the login record, set up app state and open the next
 * screen share the static AppStatus fields, such as loginNumber, pendingList and isGuest.
 */
package happy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import happy.exception.NetworkException;
import happy.util.HttpUtil;
import happy.util.Logger;
import happy.view.LoadingDialog;
import happy.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class Login extends Activity implements Handler.Callback, PlatformActionListener {

	happy.view.LoadingDialog loadingDialog;

	Button loginButton;

	Button registerButton;

	EditText accountEdit;

	EditText passwordEdit;

	happy.model.Account cachedUser;

	private happy.db.ChatDatabase userDb = null;

	private InputMethodManager inputManager;

	/**
	 * Makes sure initWorkThread runs only once per instance.
	 */
	private boolean threadStarted = false;

	String serverHost;

	int serverPort;

	private HandlerThread workThread;

	private Handler mainHandler = new Handler();

	happy.net.LoginTask loginTask = null;

	int loginType = 0;

	/**
	 * Filled from the extras, otherwise from the saved account record; bindThirdPartyAccount
	 * overwrites both.
	 */
	String account = null, password = null;

	// 启动标志
	int fromFlag = 0;

	Timer pollTimer = null;

	TimerTask pollTask = null;

	List pendingServers = new ArrayList();

	String tempAccount = null;

	String tempPassword = null;

	/**
	 * Message codes handled by handleMessage.
	 */
	private static final int SHOW_SUCCESSFUL = 1;

	private static final int SHOW_LOGGING_IN = 2;
	
	Handler workHandler;
	
	private void initViews() {
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		loginButton = (Button) findViewById(R.id.cmd_login);
		registerButton = (Button) findViewById(R.id.cmd_register);
		accountEdit = (EditText) findViewById(R.id.account);
		passwordEdit = (EditText) findViewById(R.id.password);
		qqButton = (Button) findViewById(R.id.qqButton);
		sinaButton = (Button) findViewById(R.id.sinaButton);

		// Only the text shown in the fields is trimmed; the account and password fields keep their
		// original values.
		if (account != null)
			accountEdit.setText(account.trim());
		if (password != null) {
			passwordEdit.setText(password.trim());
		}
	}

	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(
				(RelativeLayout) findViewById(R.id.vc_base_title_bar), "登录",
				true);
		titleBar.getLeftButton().setText("");
		titleBar.getLeftButton().setBackgroundResource(R.drawable.title_bar_btn_back);
		titleBar.getLeftButton().setOnClickListener(new CloseClickListener3(this));
	}

	private void initWorkThread() {
		workThread = new HandlerThread("work_thread");
		workThread.start();
		// LoginLooperHandler handles messages on the background looper, so work sent through
		// workHandler stays off the UI thread.
		workHandler = new LoginLooperHandler(this, workThread.getLooper());
	}

	/**
	 * Marks the app offline, cancels any earlier poll timer (outside test mode) and builds a new
	 * LoginTask that reports to loginHandler. Test mode uses a fixed server. Otherwise the server
	 * list is loaded if it is empty, and a reachable server is chosen. If no server answers, 1032
	 * is sent; if one does, LoginServerSwitchTask is scheduled.
	 */
	private void goLogin() {
		Logger.debug("Login", "goLogin");
		happy.util.FileNameUtil.getAppStatus(this).setOnline(false);
		if (!happy.application.AppStatus.testMode) {
			if (pollTimer != null) {
				pollTimer.cancel();
				pollTimer = null;
				pollTask = null;
			}
		}
		if (pendingServers.size() > 0) {
			pendingServers.clear();
		}
		loginTask = new happy.net.LoginTask(this, loginHandler);
		loginType = 1;
		if (null == happy.application.AppStatus.roomTitle) {
			happy.application.AppStatus.roomTitle = "90509";
		}
		loginTask.setLoginInfo("0", account, password, loginType,
				happy.application.AppStatus.deviceId,
				happy.application.AppStatus.roomTitle);
		if (happy.application.AppStatus.testMode) {
			serverHost = "122.226.202.40";
			serverPort = 7531;
			if (!isServerReachable()) {
				loginHandler
						.sendMessage(loginHandler
								.obtainMessage(1032));
			}
			loginHandler
					.sendMessage(loginHandler
							.obtainMessage(1032));
		} else {
			// The server list is first read from local config. If it is still empty, the base
			// config is downloaded on another thread and this call returns with neither a login
			// attempt nor a 1032 message.
			if (Start.activities.size() < 1) {
				happy.util.FileNameUtil.loadServerConfig(this);
				if (Start.activities.size() < 1) {
					fetchBaseConfig();
					return;
				}
			}
			// A negative index is reset to 0 before it indexes Start.activities.
			if (happy.application.AppStatus.loginNumber < 0) {
				happy.application.AppStatus.loginNumber = 0;
			}
			if (Start.activities.size() < 1) {
				loginHandler
						.sendMessage(loginHandler
								.obtainMessage(1032));
			} else {
				serverHost = Start.activities.get(
						happy.application.AppStatus.loginNumber).host;
				serverPort = Start.activities.get(
						happy.application.AppStatus.loginNumber).port;
				// Example with three servers and loginNumber 1: host 1 fails and is listed; host 0
				// fails and is listed; host 2 answers, so loginNumber becomes 2. The list then
				// holds 2 hosts, fewer than 3, so login goes on. If host 2 had failed too, the
				// list would hold 3 and 1032 would be sent. On success, serverHost and serverPort
				// are left on the server that answered.
				if (!isServerReachable()) {
					happy.application.AppStatus.pendingList.clear();
					happy.application.AppStatus.pendingList.add(serverHost);
					// try the other login servers in turn
					for (int i = 0; i < Start.activities.size(); i++) {
						if (i != happy.application.AppStatus.loginNumber) {
							serverHost = Start.activities.get(i).host;
							serverPort = Start.activities.get(i).port;
							if (isServerReachable()) {
								happy.application.AppStatus.loginNumber = i;
								break;
							} else {
								happy.application.AppStatus.pendingList
										.add(serverHost);
							}
						}
					}
					if (happy.application.AppStatus.pendingList.size() >= Start.activities
							.size()) {
						loginHandler
								.sendMessage(loginHandler
										.obtainMessage(1032));
						return;
					}
				}
				pollTask = new LoginServerSwitchTask(this);

				// The timer's thread is a daemon. The task first runs after timerPeriod ms and
				// then every timerPeriod ms.
				pollTimer = new Timer(true);

				pollTimer.schedule(pollTask,
						happy.application.AppStatus.timerPeriod,
						happy.application.AppStatus.timerPeriod);
			}
		}
	}

	/**
	 * Connects to whatever serverHost and serverPort hold at that moment, so callers set both
	 * first. loginTask must already exist.
	 */
	final boolean isServerReachable() {
		return loginTask.connectServer(serverHost, serverPort);
	}

	private void loadSavedAccount() {
		try {
			// Database access is serialised on AppStatus.lock. The database is also closed on
			// failure, and a failure leaves cachedUser unchanged.
			synchronized (happy.application.AppStatus.lock) {
				userDb.open();
				cachedUser = userDb.queryAccount();
				userDb.close();
			}
		} catch (Exception e) {
			userDb.close();
			e.printStackTrace();
		}
	}

	/**
	 * Hides the keyboard; if nothing has focus, the exception is caught. If there is no network, a
	 * toast is shown and nothing else happens. Otherwise it shows the dialog, disables the
	 * register button and sets the guest flag. The login itself then goes on in the background
	 * through message 1033, which reads the account and password fields.
	 */
	final void startLogin(String account, String password, boolean flag) {
		try {
			if (inputManager.isActive()) {
				inputManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!happy.util.FileNameUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, getString(R.string.warning_audio_error),
					Toast.LENGTH_SHORT).show();
		} else {
			if (loadingDialog == null) {
				loadingDialog = new happy.view.LoadingDialog(this, "正在登录,请稍候…");
			}
			loadingDialog.dialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
			registerButton.setEnabled(false);
			if (happy.application.AppStatus.testMode) {
				// Guest mode is set only in test mode, and only for accounts ending in
				// "400000000".
				if (this.account.endsWith("400000000")) {
					happy.application.AppStatus.isGuest = true;
				} else {
					happy.application.AppStatus.isGuest = false;
				}
			} else {
				happy.application.AppStatus.isGuest = false;
			}
			workHandler.sendMessage(workHandler.obtainMessage(1033));
		}
	}

	private void setClickListeners() {
		loginButton.setOnClickListener(new LoginButtonListener(this));
		registerButton.setOnClickListener(new RegistClickListener(this));
		qqButton.setOnClickListener(new QqLoginClickListener(this));
		sinaButton.setOnClickListener(new WeiboLoginClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On API levels above 9 the thread policy permits everything, so StrictMode reports no
		// disk or network access made on this thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		setContentView(R.layout.login_mcik);
		Logger.debug("Login", "onCreate()");
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			fromFlag = bundle.getInt("com_from");
			Logger.debug("Login", "m_flag==" + fromFlag);
			account = bundle.getString("account");
			password = bundle.getString("password");
		}
		if (!threadStarted) {
			threadStarted = true;
			initWorkThread();
		}
		userDb = new happy.db.ChatDatabase(this);
		if (account == null) {
			loadSavedAccount();
			if (cachedUser != null) {
				account = cachedUser.account;
				password = cachedUser.password;
			}
		}
		initTitleBar();
		initViews();
		setClickListeners();
		// Start flag 1 logs in at once and closes the screen. onDestroy calls quitSafely, which
		// still runs messages that are already due, and 1033 is sent with no delay.
		if (fromFlag == 1) {
			startLogin(account, password, true);
			finish();
		}
	}

	/**
	 * Posts a progress runnable to the main thread, then asks the QQ Graph API for the user's
	 * profile using the encoded token and the openid. A ret of 0 binds the account with the
	 * returned gender and nickname, any other ret shows the returned msg, and a missing ret does
	 * nothing. Any failure is rethrown as NetworkException, keeping the code and hint when the
	 * cause was already one.
	 */
	final void fetchQqUserInfo(String token, String openId) throws NetworkException{
		mainHandler.post(new LoginProgressRunnable(this));
		String url = new StringBuilder("https://graph.qq.com/user/get_simple_userinfo?")
				.append("access_token=")
				.append(android.net.Uri.encode(token))
				.append("&oauth_consumer_key=")
				.append("YOUR_QQ_APP_ID")
				.append("&openid=")
				.append(openId)
				.toString()
				.replaceAll(" ", "%20");
		// The logged URL has the token replaced by asterisks.
		Logger.debug("Login", "qq api url = " + url.replace("access_token=" + android.net.Uri.encode(token), "access_token=***"));
		try {
			String result = HttpUtil.get(url);
			Logger.print("用户信息res::::::" + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				if (!json.isNull("ret")) {
					int ret = json.getInt("ret");
					if(0 == ret) {
						bindThirdPartyAccount(
								"qq", 
								json.getString("gender"),
								json.getString("nickname"),
								token,
								openId);
					} else {
						Toast.makeText(this, 
								json.getString("msg"),
								Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		} catch (NetworkException ne) {
			ne.printStackTrace();
			throw new NetworkException(ne.getCode(), ne.getHint());
		} catch(Exception e) {
			e.printStackTrace();
			throw new NetworkException();
		}
	}
	
	/**
	 * With no valid session, it starts a QQ login with the listed scopes and QqLoginListener as
	 * the callback; with a valid session, it logs out instead.
	 */
	final void toggleQqLogin() {
		if (!tencent.isSessionValid()) {
			QqLoginListener callback = new QqLoginListener(this);
			tencent.login(this, "get_user_info,get_simple_userinfo", callback);
		} else {
			tencent.logout(this);
		}
	}

	@Override
	protected void onDestroy() {
		Logger.debug("Login", "onDestroy");
		super.onDestroy();
		happy.application.AppStatus.removeActivity(this);
		if (workThread != null) {
			// quitSafely lets messages that are already due finish, then stops the looper.
			workThread.quitSafely();
		}
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		if (null != tencent) {
			tencent.logout(this);
		}
	}

	/**
	 * loginSucceeded is set before navigating. Start flag 4 opens ChatRoom and any other flag
	 * opens MainActivity. This activity does not finish itself here.
	 */
	protected void startMainScreen() {
		final Intent intent = new Intent();
		happy.application.AppStatus.loginSucceeded = true;
		if (fromFlag == 4) {
			intent.setClass(this, ChatRoom.class);
			startActivity(intent);
		} else {
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Receives the login outcome, including the 1032 failure message.
	 */
	Handler loginHandler = new LoginHandler(this);

	/**
	 * An existing dialog is reused, so the hint only takes effect when the dialog is first
	 * created.
	 */
	protected void showLoading(String hint) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, hint);
		}
		loadingDialog.show();
	}

	/**
	 * Any exception from goLogin is turned into 1032 on loginHandler, so the UI side learns that
	 * the login failed.
	 */
	void dispatchMessage(Message msg) {
		try {
			switch (msg.what) {
			case 1033:
				goLogin();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			loginHandler
					.sendMessage(loginHandler
							.obtainMessage(1032));
			e.printStackTrace();
		}
	}

	/**
	 * A stored account is removed first so the user authorises again. SSO is turned off, and
	 * showUser(null) starts authorisation and fetches the user, reporting back to onComplete,
	 * onError or onCancel.
	 */
	void authorize(Platform platform) {
		if (platform != null) {
			if (platform.isValid()) {
				platform.removeAccount();
			}
			platform.setPlatformActionListener(this);
			platform.SSOSetting(false);
			platform.showUser(null);
		}
	}

	private void fetchBaseConfig() {
		String sValue = "http://config.example/config/baseconfig.xml";
		Logger.debug("Login", "baseconfig sValue==" + sValue);
		// The config is downloaded on a separate thread, so goLogin returns without waiting.
		Thread t = new ConfigDownloadThread4(this, sValue);
		t.start();
	}

	/**
	 * Stores the account with appIndex, 0 and the current time twice, under AppStatus.lock. Insert
	 * errors are ignored, and close always runs because it is outside the try.
	 */
	protected void saveLoginRecord() {
		synchronized (happy.application.AppStatus.lock) {
			try {
				userDb.open();
				Logger.debug("Login",
						"记录登陆成功的用户信息:"
								+ userDb.insertLogin(account, password,
										happy.application.AppStatus.appIndex, 0,
										System.currentTimeMillis(),
										System.currentTimeMillis()));
			} catch (Exception e) {
			}
			userDb.close();
		}
	}

	/**
	 * Always starts a fresh session. Only non-guests have its settings stored in the database.
	 */
	protected void initAppStatus() {
		happy.application.AppStatus.session = new happy.model.ChatSession();
		if (!happy.application.AppStatus.isGuest) {
			synchronized (happy.application.AppStatus.lock) {
				try {
					userDb.open();
					userDb.insertAttributes(happy.application.AppStatus.appIndex,
							happy.application.AppStatus.session.vibrateEnabled,
							happy.application.AppStatus.session.notifyEnabled,
							happy.application.AppStatus.session.alarmEnabled,
							happy.application.AppStatus.session.pushEnabled,
							happy.application.AppStatus.session.cacheEnabled,
							happy.application.AppStatus.session.messageTipEnabled);
				} catch (Exception e) {
				}
				userDb.close();
			}
		}
	}

	/**
	 * Finishes the stored chat room, then tells any ChatRoom still in the activity list to exit.
	 * Errors are ignored.
	 */
	protected void closeChatRoom() {
		if (happy.application.AppStatus.chatRoom != null) {
			happy.application.AppStatus.chatRoom.finish();
			happy.application.AppStatus.chatRoom = null;
		}
		try {
			if (happy.application.AppStatus.findActivity("ChatRoom") != null) {
				((ChatRoom) happy.application.AppStatus
						.findActivity("ChatRoom")).exitRoom(false);
			}
		} catch (Exception e) {
		}
	}
	
	private Button qqButton;
	private Button sinaButton;
	Tencent tencent;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(null != tencent) {
			tencent.onActivityResult(requestCode,resultCode,data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden for both fields. MobclickAgent.onPause pairs with the onResume
		// call below.
		inputManager.hideSoftInputFromWindow(accountEdit.getWindowToken(), 0);
		inputManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Sends the first_login analytics event once, guarded by a boolean in SharedPreferences. The
	 * flag is saved even if sending the event throws, and commit writes it synchronously.
	 */
	protected void markFirstLogin() {
		final String CFG_HAPPY88 = "happy88Properties";
		final String ATTR_FIRST_LOGIN = "firstlogin";
		SharedPreferences sp = getSharedPreferences(CFG_HAPPY88, Activity.MODE_PRIVATE);
		boolean flag = sp.getBoolean(ATTR_FIRST_LOGIN, false);
		// 记录用户首次登录情况
		if (!flag) {
			try {
				MobclickAgent.onEvent(this, "first_login");
				Logger.debug("Login", "MobclickAgent.onEvent first_login.");
			} catch (Exception e) {
				Logger.debug("Login", "MobclickAgent.onEvent first_login error.");
			}
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(ATTR_FIRST_LOGIN, true);
			editor.commit();
		}
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		
	}

	/**
	 * Reads the token, gender, user id and name that ShareSDK stored, and binds them as a "sina"
	 * account. A NetworkException is only printed.
	 */
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> ret) {
		String token = platform.getDb().getToken();
		String gender = platform.getDb().getUserGender();
		String openId = platform.getDb().getUserId();
		String nick = platform.getDb().getUserName();
		try {
			bindThirdPartyAccount(
					"sina", 
					gender,
					nick,
					token,
					String.valueOf(openId));
		} catch (NetworkException ne) {
			ne.printStackTrace();
		}	
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		
	}
	
	/**
	 * Picks the endpoint from the auth name and sends platid 11, the openid, the encoded token and
	 * nickname, and the gender. A reply with a userid sets the trimmed userid and pwd as the
	 * account and password and posts LoginRunnable to the main thread. If either is empty, or
	 * userid is missing, a toast is shown. Failures are rethrown as NetworkException.
	 */
	public void bindThirdPartyAccount(String auth,
			String gender,
			String nickName, 
			String authToken, 
			String openId) throws NetworkException {
		String requestUrl = "";
		if(auth.equals("qq")) {
			requestUrl = "https://auth.example/OAuth/QQAuthForPhone.aspx";
		} else if(auth.equals("sina")) {
			requestUrl = "https://auth.example/OAuth/SinaAuthForPhone.aspx";
		} 
		String url = 
			new StringBuilder(requestUrl)
				.append("?platid=")
				.append("11")
				.append("&openid=")
				.append(openId)
				.append("&token=")
				.append(android.net.Uri.encode(authToken))
				.append("&nickname=")
				.append(android.net.Uri.encode(nickName))
				.append("&gender=")
				.append(gender)
				.toString()
				.replaceAll(" ", "%20");
		// The token is masked in the log, and only the length of the reply is logged below.
		Logger.debug("Login","bindAccount url = " + url.replace("&token=" + android.net.Uri.encode(authToken), "&token=***"));
		try {
			String result = HttpUtil.get(url);
			Logger.print("绑定帐号res length::::::" + (result == null ? 0 : result.length()));
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				if(!json.isNull("userid")) {
					account = json.getString("userid").trim();
					password = json.getString("pwd").trim();
					if (!TextUtils.isEmpty(account) 
							&& !TextUtils.isEmpty(password)) {
						mainHandler.post(new LoginRunnable(this));
					} else {
						Toast.makeText(this, getString(R.string.hint_password_empty),
								Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(this, "绑定帐号有误，请核对...", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}  catch (NetworkException ne) {
			ne.printStackTrace();
			throw new NetworkException(ne.getCode(), ne.getHint());
		} catch(Exception e) {
			e.printStackTrace();
			throw new NetworkException();
		}
	}
	
	/**
	 * Code 1 shows a toast. Code 2 shows a toast and a dialog whose OK button has no listener and
	 * just closes it. Returning false lets the Handler's own handleMessage run as well.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case SHOW_SUCCESSFUL:
			Toast.makeText(this, "找到用户", Toast.LENGTH_SHORT).show();
			break;
		case SHOW_LOGGING_IN:
			Toast.makeText(this, "正在登录", Toast.LENGTH_SHORT).show();
			Logger.debug("Login", "dev " + "正在登录");
			AlertDialog.Builder buildDialog=new AlertDialog.Builder(this);
		    buildDialog.setTitle("是否需要注册");//设置对话框标题
		    buildDialog.setMessage("授权后");//设置显示的内容
		    buildDialog.setPositiveButton(R.string.ok,null);//设置确定按钮
		    AlertDialog alertDialog = buildDialog.create();  //创建对话框
			alertDialog.show();  //显示对话框
			break;
		default:
			break;
		}
		return false;
	}
}
