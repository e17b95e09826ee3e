/*
 * Lists the accounts stored on this device and logs one of them in, falling back to a guest
 * account when none is stored. Accounts are read from ChatDatabase under AppStatus.lock into an
 * AccountAdapter, and the static currentAccount holds whichever account is about to log in.
 * doLogin shows a loading dialog, closes any open chat room, starts a HandlerThread the first time
 * and posts message 1033 to its handler. goLogin picks a server from Start.activities and connects
 * through a LoginTask, which reports back to messageHandler. Failures are posted as message 1032,
 * and a daemon Timer runs LoginRetryTask until the next goLogin or onDestroy cancels it.
 */
package happy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import happy.application.AppStatus;
import happy.counter.AppCounter;
import happy.db.ChatDatabase;
import happy.exception.NetworkException;
import happy.model.Account;
import happy.model.ChatSession;
import happy.model.ServerInfo;
import happy.net.LoginTask;
import happy.util.ApiClient;
import happy.util.FileNameUtil;
import happy.util.Logger;
import happy.view.AccountAdapter;
import happy.view.LoadingDialog;
import happy.view.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class ChangeAccount extends Activity
{
	/**
	 * Becomes true on the first doLogin, so the work thread is started at most once per activity
	 * instance.
	 */
	private boolean loginStarted = false;
	Handler workHandler;
	private HandlerThread workThread;
	private View footerView; // 底部的添加图标图像和文字
	private ListView listView;
	AccountAdapter accountAdapter;
	LoadingDialog loadingDialog;
	String serverHost;
	int serverPort;

	/**
	 * Each read or write opens it and closes it again inside AppStatus.lock.
	 */
	private ChatDatabase accountDb = null;
	LoginTask socketClient = null;
	int loginType = 0;
	boolean retryEnabled = true;
	/**
	 * Created at the end of a successful goLogin; cancelled by the next goLogin outside test mode
	 * and by onDestroy.
	 */
	Timer retryTimer = null;
	TimerTask retryTask = null;

	List pendingNodes = new ArrayList();
	boolean busy = false;
	// True while the title button offers "编辑", so its first tap enters edit mode.
	boolean editing = true;

	/**
	 * Static, so it outlives this activity; doLogin, goLogin, saveAccount and loadAccountInfo all
	 * read it, and it must be set before doLogin or the toString call fails.
	 */
	static Account currentAccount;

	Handler messageHandler = new ChangeAccountHandler(this);

	/**
	 * Only 1033 is acted on, by running goLogin; any exception it throws is turned into a 1032
	 * message on messageHandler.
	 */
	void handleMessage(Message msg)
	{
		try
		{
			switch (msg.what)
			{
				case 1033:
					goLogin();
					break;
			}
		}
		catch (Exception e)
		{
			messageHandler.sendMessage(messageHandler.obtainMessage(1032));
			e.printStackTrace();
		}
	}

	/**
	 * 自动登录使用
	 */
	void login(boolean p_isActivitySuicide)
	{
		try
		{
			// A null adapter or a guest session skips the switch and just finishes the activity.
			if (this.accountAdapter != null && !AppStatus.isGuest)
			{
				// 遍历帐号列表，查看当前设备登录帐号
				boolean currentEnabled = true;
				// The loop does not break, so any matching account clears the flag; a match means
				// the device's current account is still listed and no new login is needed.
				for (Account account : (List<Account>) accountAdapter.getAccounts())
				{
					if (account.userId == AppStatus.appIndex)
					{
						currentEnabled = false;
					}
				}
				// 如果无当前帐号且列表非空，切换到列表中的第一个帐号。
				// 如果无当前帐号，且列表为空，表示当前是首次登录，取游客帐号登录
				if (currentEnabled)
				{
					// 当前帐号可切换
					if (accountAdapter.getAccounts().size() == 0)
					{
						// 首次登录
						AppStatus.session = new ChatSession();

						// 更新当前设备登录帐号
						if (AppStatus.testMode)
						{
							// Test mode logs in with a fixed account instead of asking the server
							// for a guest account.
							ChangeAccount.currentAccount = new Account("400000000", "123456", 400000000L);
						}
						else
						{
							try
							{
								// 取游客帐号
								ChangeAccount.currentAccount = ApiClient.getInstance().getGuestUser(this);
							}
							catch (NetworkException e)
							{
								Logger.debug("ChangeAccount", "autoLogin 游客登录user获取出异常");
								e.printStackTrace();
								// On failure the user is sent to Login and this activity ends
								// before isGuest is set or a login starts.
								Toast.makeText(this, "游客号获取失败，请自行登录！", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(this, Login.class);
								startActivity(intent);
								this.finish();
								return;
							}
						}

						// Set before doLogin, so a later call to login() takes the guest branch
						// and only finishes.
						AppStatus.isGuest = true;

						// count:进入聊天室(登录):8
						AppCounter.sendCount(8);

						// 自动登录
						doLogin();
					}
					else
					{
						((AppStatus) getApplicationContext()).setOnline(false);
						// Takes the first stored account in the order queryAccounts returned them.
						ChangeAccount.currentAccount = (Account) accountAdapter.getAccounts().get(0);

						// 自动登录
						doLogin();
					}
					// Returning keeps the activity open while the login dialog and work thread
					// run.
					return;
				}
				if (p_isActivitySuicide)
				{
					finish();
				}
			}
			else
			{
				finish();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initTitleBar()
	{
		TitleBar bar = new TitleBar((RelativeLayout) findViewById(R.id.relativelayout_titlebar),
				"账号管理", true, true, "编辑");
		// Holds the title bar's right button, which becomes the edit toggle; the left button
		// becomes the close icon with the save listener.
		Button leftButton = bar.getRightButton();
		bar.getLeftButton().setText("");

		// 右按钮尺寸适应
		RelativeLayout.LayoutParams leftBtnParams = (RelativeLayout.LayoutParams) bar.getRightButton().getLayoutParams();
		leftBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		leftBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		float pixel = getResources().getDisplayMetrics().density;
		// Width is 51 density-independent pixels scaled by screen density, e.g. density 2.0 gives
		// 102 px; the margins below are raw pixels and are not scaled.
		leftBtnParams.width = (int) (51 * pixel);
		leftBtnParams.setMargins(0, 5, 10, 5);
		bar.getRightButton().setLayoutParams(leftBtnParams);

		bar.getLeftButton().setBackgroundResource(R.drawable.ic_close_normal);
		leftButton.setBackgroundResource(R.drawable.btn_title_edit_bg);

		bar.getLeftButton().setOnClickListener(new ChangeAccountSaveListener(this));

		leftButton.setOnClickListener(new ChangeAccountEditListener(this, leftButton));
	}

	private void initList()
	{
		listView = (ListView) findViewById(R.id.chgaccount_listview_accounts);

		// 底部最后一行的添加图像/文字
		footerView = LayoutInflater.from(this).inflate(R.layout.chgaccount_addrow, null);
		// Older platform versions accept a ListView footer only before setAdapter, so this order
		// must be kept.
		listView.addFooterView(footerView);

		List accountList = loadAccounts();
		Logger.debug("ChangeAccount", "m_Handler : " + messageHandler);
		// Passing messageHandler lets the adapter's rows post messages back to this activity.
		accountAdapter = new AccountAdapter(this, accountList, false, messageHandler);
		listView.setAdapter(accountAdapter);
	}

	private void initListeners()
	{
		// 添加新登录帐号
		footerView.setOnClickListener(new ChangeAccountLoginListener(this));

		// 通过列表单击切换帐号
		listView.setOnItemClickListener(new ChangeAccountItemListener(this));
	}

	private List loadAccounts()
	{
		// If open or the query throws, the empty list is returned; close still runs because it
		// sits outside the try.
		List accountList = new ArrayList();
		synchronized (AppStatus.lock)
		{
			try
			{
				accountDb.open();
				accountList = accountDb.queryAccounts();
			}
			catch (Exception e)
			{
			}
			accountDb.close();

			return accountList;
		}
	}

	/**
	 * 显示登录对话框，并在工作者线程中执行登录
	 */
	final void doLogin()
	{
		// 显示登录对话框
		showLoading("正在登录...");
		Logger.debug("ChangeAccount", ChangeAccount.currentAccount.toString());

		// 一些关闭操作：关闭聊天室
		closeChatRoom();

		// The thread is started lazily on the first login; later logins reuse workHandler.
		if (!loginStarted)
		{
			loginStarted = true;
			// 启动工作者线程
			startWorkThread();
		}

		// Message 1033 goes to workHandler, whose looper runs on workThread rather than the UI
		// thread.
		workHandler.sendMessage(workHandler.obtainMessage(1033));
	}

	/**
	 * 执行网络连接的工作者线程
	 */
	private void startWorkThread()
	{
		this.workThread = new HandlerThread("work_thread");
		this.workThread.start();
		this.workHandler = new ChangeAccountHandler2(this, workThread.getLooper());
	}

	/**
	 * 执行登录
	 */
	private void goLogin()
	{
		Logger.debug("ChangeAccount", "goLogin");

		if (!AppStatus.testMode)
		{
			// 停止连接服定时器
			if (this.retryTimer != null)
			{
				this.retryTimer.cancel();
				this.retryTimer = null;
				this.retryTask = null;
			}
		}

		// Starting a new attempt drops any nodes left from the last one.
		if (pendingNodes.size() > 0)
		{
			pendingNodes.clear();
		}

		// A fresh LoginTask is built for every attempt and reports results to messageHandler.
		socketClient = new LoginTask(this, messageHandler);

		loginType = 1;
		socketClient.setLoginInfo("0", currentAccount.account, currentAccount.password, loginType, AppStatus.deviceId, "789");

		// Test mode skips server selection and connects to a fixed host and port.
		if (AppStatus.testMode)
		{
			// 无需请求管理客户端，直接连接
			this.serverHost = "203.0.113.40";
			this.serverPort = 7531;
			if (this.connect())
			{
				// 返回等待回调
			}
			else
			{
				messageHandler.sendMessage(messageHandler.obtainMessage(1032));
			}

		}
		else
		{
			// With no known servers, the locally stored config is loaded; if the list is still
			// empty, a download starts and this attempt ends with no 1032 message and no retry
			// timer.
			if (Start.activities.size() < 1)
			{
				// 读取本地存储的登录服务器
				FileNameUtil.loadServerConfig(this);
				if (Start.activities.size() < 1)
				{
					// 最后从base地址服服务器取一次登录列表
					this.fetchBaseConfig();
					return;
				}
			}

			// Clamps a negative index to 0 before it is used to index Start.activities.
			if (AppStatus.loginNumber < 0)
				AppStatus.loginNumber = 0;

			if (Start.activities.size() < 1)
			{
				// 取不到一个有效的服务器地址
				messageHandler.sendMessage(messageHandler.obtainMessage(1032));

			}
			else
			{
				// 先连接当前选中的登录服务器
				serverHost = ((ServerInfo) Start.activities.get(AppStatus.loginNumber)).host;
				serverPort = ((ServerInfo) Start.activities.get(AppStatus.loginNumber)).port;

				if (this.connect())
				{
					// 返回等待回调

				}
				else
				{
					AppStatus.pendingList.clear();
					AppStatus.pendingList.add(serverHost);
					// 连接第一个登录服务器失败,遍历所有登录服务器
					for (int i = 0; i < Start.activities.size(); i++)
					{
						if (i == AppStatus.loginNumber)
							continue;

						serverHost = ((ServerInfo) Start.activities.get(i)).host;
						serverPort = ((ServerInfo) Start.activities.get(i)).port;
						if (this.connect())
						{
							AppStatus.loginNumber = i;
							break;
						}
						else
						{
							AppStatus.pendingList.add(serverHost);
						}
					}

					// Every failed host was added to pendingList, so a size equal to the server
					// count means none connected, e.g. 3 of 3.
					if (AppStatus.pendingList.size() >= Start.activities.size())
					{
						// 所有的登录服务器都无效
						messageHandler.sendMessage(messageHandler.obtainMessage(1032));
						return;
					}
				}

				// Reached after either the first or a fallback connect succeeds; Timer(true) is a
				// daemon, and the task first runs one timerPeriod from now and then repeats at
				// that period.
				this.retryTask = new LoginRetryTask(this);
				this.retryTimer = new Timer(true);
				this.retryTimer.schedule(this.retryTask, AppStatus.timerPeriod, AppStatus.timerPeriod);
			}
		}
	}

	final boolean connect()
	{
		// Depends on goLogin having set socketClient, serverHost and serverPort.
		return socketClient.connectServer(serverHost, serverPort);
	}

	/**
	 * 保存新的帐号，使集合内帐号最新状态
	 */
	final void saveAccount()
	{
		// Stores the current account under AppStatus.appIndex with both timestamps set to now;
		// close runs in finally even when the insert throws.
		synchronized (AppStatus.lock)
		{
			try
			{
				accountDb.open();
				accountDb.insertLogin(ChangeAccount.currentAccount.account, ChangeAccount.currentAccount.password, AppStatus.appIndex, 0,
						System.currentTimeMillis(), System.currentTimeMillis());
			}
			catch (Exception e)
			{
				return;
			}
			finally
			{
				accountDb.close();
			}
		}
	}

	/**
	 * 切换帐号时，取此帐号的相关属性信息
	 */
	final void loadAccountInfo()
	{
		synchronized (AppStatus.lock)
		{
			try
			{
				accountDb.open();
				// Replaces the global session with the attributes stored for the current account's
				// userId; if the query throws, the old session stays.
				AppStatus.session = accountDb.queryAttributes(ChangeAccount.currentAccount.userId);
			}
			catch (Exception e)
			{
				return;
			}
			finally
			{
				accountDb.close();
			}
		}
	}

	/**
	 * 关闭聊天室
	 */
	private void closeChatRoom()
	{
		// 关闭房间
		if (AppStatus.chatRoom != null)
		{
			// Finishes the room and clears the reference, then also asks any ChatRoom still on the
			// activity stack to exit; exceptions are ignored so login can go on.
			AppStatus.chatRoom.finish();
			AppStatus.chatRoom = null;
		}
		try
		{
			if (AppStatus.findActivity("ChatRoom") != null)
			{
				((ChatRoom) AppStatus.findActivity("ChatRoom")).exitRoom(false);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 从base地址服务器获取登录列表
	 */
	private void fetchBaseConfig()
	{
		String baseUrl = "http://config.example/tgurl/baseconfig.xml";
		Logger.debug("ChangeAccount", "baseconfig sValue==" + baseUrl);
		// The download runs on its own thread; goLogin has already returned.
		new ConfigDownloadThread(this, baseUrl).start();// 下载配置文件

	}

	/**
	 * 显示正在登录的loading
	 */
	protected void showLoading(String text)
	{
		// The dialog is created once, so later calls show it again with the text it was first
		// given.
		if (loadingDialog == null)
		{
			loadingDialog = new LoadingDialog(this, text);
		}
		loadingDialog.showLoading();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT > 9)
		{
			// On API levels above 9, lifts all StrictMode thread limits, so disk and network calls
			// made on this thread are not flagged.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		setContentView(R.layout.chgaccount);
		// Registers this activity in AppStatus; paired with removeActivity in onDestroy.
		AppStatus.pushActivity(this);

		// 初始化dao
		accountDb = new ChatDatabase(this);
		// 初始化标题
		this.initTitleBar();
		// 初始化填充帐号列表和底部添加帐号栏
		this.initList();
		// 初始化监听器
		this.initListeners();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AppStatus.removeActivity(this);

		// 停止连接服定时器
		if (this.retryTimer != null)
		{
			this.retryTimer.cancel();
			this.retryTimer = null;
			this.retryTask = null;
		}

		// 退出工作者线程
		if (workThread != null)
		{
			workThread.quit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back first runs login(true), which either starts a login or finishes the activity.
			login(true);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

}
