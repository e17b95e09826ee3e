package happy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.ListView;
import android.webkit.WebView;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.model.Account;
import happy.util.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public ServerRule server = new ServerRule();

	@After
	public void stopTimers() throws Exception {
		new ProfileTest().stopTimers();
	}

	private Account guest(AppRun app) {
		ChatDatabase db = new ChatDatabase(app.current);
		db.open();
		Account a = db.queryGuestAccount();
		db.close();
		return a;
	}

	private static void leaveGuide(AppRun app) {
		ViewPager pager = (ViewPager) app.current.findViewById(R.id.welcome_viewPager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		app.until(() -> pager.getChildAt(pager.getChildCount() - 1).hasOnClickListeners()); // the last page, which leads on
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		app.until(() -> app.current instanceof MainActivity);
	}

	/** First launch: a new guest is fetched, logged in and stored; the guide leads to the main screen; a second launch reuses the guest. */
	@Test
	public void firstLaunchStoresGuestThenGuideThenMain() {
		AppRun app = ProfileTest.launch();
		app.until(() -> app.current instanceof Guide);
		Account a = guest(app);
		assertTrue(a.userId > 0);
		leaveGuide(app);
		assertTrue(app.current instanceof MainActivity);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		AppRun again = ProfileTest.launch();
		again.until(() -> again.current instanceof MainActivity || again.current instanceof Guide);
		assertTrue(again.current instanceof MainActivity);
		assertEquals(a.userId, guest(again).userId);
	}

	/** Login screen: empty fields and a wrong password give their messages; the right one stores the account and opens the main screen. */
	@Test
	public void loginWithAccountAndPassword() {
		AppRun app = ProfileTest.launch();
		app.until(() -> app.current instanceof Guide);
		Account a = guest(app);
		Login login = (Login) app.start(Login.class, null).current;
		login.loginButton.performClick();
		assertEquals("账号和密码长度须为1到20位", ShadowToast.getTextOfLatestToast());
		login.accountEdit.setText(a.account);
		login.passwordEdit.setText(a.password + "x");
		login.loginButton.performClick();
		app.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		login.passwordEdit.setText(a.password);
		login.loginButton.performClick();
		app.until(() -> app.current instanceof MainActivity);
		ChatDatabase db = new ChatDatabase(app.current);
		db.open();
		assertEquals(a.account, db.queryAccount().account);
		db.close();
	}

	/** A stored account that the server refuses: Start retries once, then opens the Login screen with the refusal; with no server, Login times out. */
	@Test
	public void refusedLoginAtStartOpensLogin() throws Exception {
		AppRun app = ProfileTest.launch();
		app.until(() -> app.current instanceof Guide);
		Account a = guest(app);
		ChatDatabase db = new ChatDatabase(app.current);
		db.open();
		db.insertLogin(a.account, "wrong1", a.userId + 1, 0, System.currentTimeMillis(), System.currentTimeMillis());
		db.close();
		AppRun again = ProfileTest.launch();
		BooleanSupplier login = () -> again.started.stream().anyMatch(x -> x instanceof Login);
		again.until(login);
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		server.server.stop(); // no server answers: the Login screen says so
		Login screen = (Login) again.started.stream().filter(x -> x instanceof Login).findFirst().get();
		screen.loginButton.performClick();
		again.until(() -> "Login.java 连接超时".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** QQ and then Sina Weibo sign-in on the Login screen: each binds an account on the server, logs in and stores it. */
	@Test
	public void loginWithQqAndWeibo() throws Exception {
		AppRun app = ProfileTest.launch();
		app.until(() -> app.current instanceof Guide);
		for (int id : new int[] {R.id.qqButton, R.id.sinaButton}) {
			app.start(Login.class, null).current.findViewById(id).performClick();
			app.until(() -> app.current instanceof MainActivity);
		}
		ChatDatabase db = new ChatDatabase(app.current);
		db.open();
		assertEquals(2, db.queryAccounts().size());
		db.close();
		// a signed-in name with a character that a query reserves reaches the new account whole
		Login login = (Login) app.start(Login.class, null).current;
		login.bindThirdPartyAccount("sina", "m", "Tom&Jerry", "token1", "7654321");
		app.until(login::isFinishing);
		assertEquals("Tom&Jerry", ApiClient.getInstance().getUserInfo(AppStatus.appIndex, AppStatus.appIndex).nickname);
	}

	/** Register: the page creates the account on the server and calls the app's bridge, which logs the new user in. */
	@Test
	public void registerLogsTheNewUserIn() throws Exception {
		AppRun app = ProfileTest.launch();
		app.until(() -> app.current instanceof Guide);
		// a hand-over that the server refuses ends its Login screen too, with no main screen under it
		Intent refused = new Intent().putExtra("account", guest(app).account).putExtra("password", "wrong1").putExtra("com_from", 1);
		assertTrue(app.start(Login.class, refused).current.isFinishing());
		app.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		app.start(Login.class, null).current.findViewById(R.id.cmd_register).performClick();
		app.until(() -> app.current instanceof Regist);
		// the page's form, as its script posts it
		HttpURLConnection c = (HttpURLConnection) new URL(ApiClient.baseUrl + "register/reg.aspx?act=create").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("name=newbie&pwd=secret1".getBytes());
		JSONObject r = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
		// the WebView hands the page only the methods marked as its interface
		Object bridge = shadowOf((WebView) app.current.findViewById(R.id.vistar_registe_web)).getJavascriptInterface("Android");
		Method m = bridge.getClass().getMethod("RegistResult", String.class, String.class, String.class, String.class);
		assertNotNull(m.getAnnotation(JavascriptInterface.class));
		m.invoke(bridge, r.getString("flag"), r.getString("message"), r.getString("idx"), r.getString("password"));
		app.until(() -> app.current instanceof MainActivity);
		ChatDatabase db = new ChatDatabase(app.current);
		db.open();
		assertEquals(r.getString("idx"), db.queryAccount().account);
		db.close();
	}

	/** Switch account from the profile: the stored accounts are listed and picking one logs in with it. */
	@Test
	public void switchAccount() {
		AppRun app = ProfileTest.launch();
		Account a = ProfileTest.member(app);
		app.start(Login.class, null).current.findViewById(R.id.qqButton).performClick();
		app.until(() -> app.current instanceof MainActivity);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		app.current.findViewById(R.id.mCommBtnLoginReg).performClick();
		app.until(() -> app.current instanceof UserInfoActivity);
		app.current.findViewById(R.id.fans_relative_id).performClick();
		app.until(() -> app.current instanceof ChangeAccount);
		ListView list = (ListView) app.current.findViewById(R.id.chgaccount_listview_accounts);
		assertEquals(2, list.getAdapter().getCount() - 1);
		assertEquals(a.account, ((Account) list.getItemAtPosition(1)).account);
		list.performItemClick(null, 1, 1);
		app.until(() -> app.current instanceof MainActivity);
		assertEquals(a.userId, AppStatus.appIndex);
	}

	/** Log out from the profile: a guest account is taken and logged in. */
	@Test
	public void logoutToGuest() {
		AppRun app = ProfileTest.launch();
		ProfileTest.member(app);
		app.current.findViewById(R.id.mCommBtnLoginReg).performClick();
		app.until(() -> app.current instanceof UserInfoActivity);
		app.current.findViewById(R.id.arrow_icon_state).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.until(() -> app.current instanceof MainActivity);
		assertTrue(AppStatus.isGuest);
		assertEquals(guest(app).userId, AppStatus.appIndex);
	}

	/** First run: after the guide the promoted room opens (the server picks it among the rooms of the category the hall shows first). */
	@Test
	public void firstRunOpensPromotedRoom() throws Exception {
		AppRun app = ProfileTest.launch();
		app.until(() -> app.current instanceof Guide);
		leaveGuide(app);
		app.until(() -> app.current instanceof ChatRoom);
		assertEquals(AppStatus.selectedTab, AppStatus.currentRoom.roomId.intValue());
	}

	/** Push: Start's hourly alarm fetches the notice the server kept for the user (a new follower) and shows it. */
	@Test
	public void hourlyAlarmShowsPushNotice() throws Exception {
		AppRun app = ProfileTest.launch();
		app.until(() -> app.current instanceof Guide);
		Account a = guest(app);
		app.start(Login.class, null).current.findViewById(R.id.qqButton).performClick();
		app.until(() -> app.current instanceof MainActivity);
		ApiClient.getInstance().followUser(a.userId, a.password, AppStatus.appIndex);
		AlarmManager am = (AlarmManager) app.current.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getScheduledAlarms().stream()
				.filter(s -> s.getIntervalMs() == 3600000).findFirst().get();
		alarm.operation.send();
		NotificationManager nm = (NotificationManager) app.current.getSystemService(Context.NOTIFICATION_SERVICE);
		String text = "游客" + a.account + "(" + a.account + ")关注了你";
		BooleanSupplier shown = () -> shadowOf(nm).getAllNotifications().stream()
				.anyMatch(n -> text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))));
		app.until(shown);
	}

	/** A stale stored server list (a dead port) is refreshed from baseconfig.xml at launch, and login uses the new one. */
	@Test
	public void serverListRefreshedFromBaseConfig() throws Exception {
		try (OutputStream o = RuntimeEnvironment.getApplication().openFileOutput("baseconfig.xml", 0)) {
			o.write("<Root><Info><ID>1</ID><IP>127.0.0.1</IP><IP2>127.0.0.1</IP2><Port>1</Port></Info></Root>".getBytes());
		}
		AppRun app = ProfileTest.launch();
		app.until(() -> app.current instanceof Guide);
		assertTrue(((AppStatus) RuntimeEnvironment.getApplication()).isOnline());
		assertEquals(7526, Start.activities.get(0).port);
	}

	/** Second launch of the day with the config host down: a saved member logs in through the server list stored at the first. */
	@Test
	public void secondLaunchLogsInThroughStoredList() {
		Account a = ProfileTest.member(ProfileTest.launch());
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(org.robolectric.util.ReflectionHelpers.getField(server.server, "http"), "stop");
		AppStatus status = (AppStatus) RuntimeEnvironment.getApplication();
		status.setOnline(false);
		Start.activities.clear(); // as in a new process
		AppRun again = ProfileTest.launch();
		again.until(() -> again.current instanceof MainActivity && status.isOnline());
		assertEquals(a.userId, AppStatus.appIndex);
	}

	/** Launched offline, Start waits; when the network comes, the receiver tells it and it logs in. */
	@Test
	public void networkArrivalStartsLogin() {
		Context c = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		AppRun app = ProfileTest.launch();
		app.until(() -> ((Start) app.current).networkUnavailable); // Start waits for the network
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		c.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		app.until(() -> app.current instanceof Guide);
		assertTrue(((AppStatus) c).isOnline());
	}

	/** A phone call mutes the room's sound (the status icon shows it) and its end restores it. */
	@Test
	public void phoneCallMutesAndRestoresRoom() {
		AppRun app = new RoomTest().enter(0);
		ProfileTest.RUNS.add(app);
		ImageView icon = ((ChatRoom) app.current).kissImage;
		Context c = RuntimeEnvironment.getApplication();
		shadowOf((Application) c).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		c.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		app.until(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == 2130837801);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		c.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		app.until(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == 2130837802);
	}
}
