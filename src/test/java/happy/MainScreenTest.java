/*
 * Drives the app end to end under Robolectric against the test server of ServerRule, checking the
 * main screen's tabs, back key, side menu, settings, update check and private-message delivery.
 * launch marks the app as already run and waits for MainActivity; register creates an account over
 * HTTP, and launchAs stores that account's login in ChatDatabase before launching. peer and send
 * act as a second user on an OfflineSocket of their own. tap only reads the intent a click asked
 * for, while open also starts that activity through AppRun and makes it app.current, so tests set
 * app.current back to the main screen before using its menu again.
 */
package happy;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TabHost;

import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.net.ChatMessage;
import happy.net.OfflineSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Supplies the test server; aboutChecksForUpdatesAndDownloadsTheNewApk reaches its data
	 * through server.server to publish a newer version.
	 */
	@Rule public ServerRule server = new ServerRule();

	/** Starts the app as on a second launch (not the first run) and waits for the main screen. */
	static AppRun launch() {
		MessageFragment.tipCount = 0; // static: a private chat left open by an earlier test in this JVM takes the messages
		// LocalVersion 1 makes Start treat this as a later launch instead of the first run; commit
		// writes it synchronously, before Start reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("happy88Properties", Context.MODE_PRIVATE).edit().putInt("LocalVersion", 1).commit();
		AppRun app = new AppRun().start(Start.class, null);
		// AppRun follows each activity Start hands on to, so app.current ends as MainActivity once
		// the looper has run far enough.
		app.until(() -> app.current instanceof MainActivity);
		return app;
	}

	/** A new registered account on the server (as its sign-up page makes it); returns its id. */
	static int register(String name) throws Exception {
		// The server answers with JSON whose idx field is the new account's id; launchAs and
		// followUser use the same password, secret1.
		java.net.URL url = new java.net.URL("http://m.service.example/register/reg.aspx?act=create&pwd=secret1&name=" + name);
		String json = new String(url.openStream().readAllBytes(), "UTF-8");
		return new org.json.JSONObject(json).getInt("idx");
	}

	/** Starts the app as the registered user id, whose login this device kept. */
	static AppRun launchAs(int id) {
		// Written before launch, so the app finds a kept login and signs in as this user instead
		// of as a guest.
		ChatDatabase db = new ChatDatabase(RuntimeEnvironment.getApplication()).open();
		db.insertLogin("" + id, "secret1", id, 0, System.currentTimeMillis(), System.currentTimeMillis());
		db.close();
		return launch();
	}

	/** A second user's own offline-server connection, logged in as id. */
	static OfflineSocket peer(int id) {
		// A handler on the main looper means received messages are handled only while the test
		// runs that looper, for example inside until.
		return peer(id, new Handler(Looper.getMainLooper()));
	}

	static OfflineSocket peer(int id, Handler received) {
		OfflineSocket link = new OfflineSocket(RuntimeEnvironment.getApplication(), received);
		// Fails the test at once if the connection to the server's offline port cannot be made.
		assertTrue(link.connect("offline", 6000));
		// sendLogin takes no id, so the peer's id goes into the static AppStatus.appIndex just
		// before it; the app under test shares that static.
		AppStatus.appIndex = id;
		link.sendLogin();
		return link;
	}

	static void send(OfflineSocket link, int from, String fromName, int to, String text) {
		ChatMessage m = new ChatMessage(0, from, to, fromName, 1, 0, 0, text, System.currentTimeMillis());
		m.toName = "";
		// The server relays the message to the receiver, or keeps it until the receiver logs in,
		// as sendingToAnOfflinePeerIsRefused relies on.
		link.sendChatLog(m, text, false);
	}

	@Test
	public void tabsSwitchAndDebateButtonReturnsToDebates() {
		AppRun app = launch();
		MainActivity main = (MainActivity) app.current;
		TabHost tabs = main.tabHost;
		// The main screen opens on the first tab, whose text is checked next.
		assertEquals(0, tabs.getCurrentTab());
		assertTrue(app.texts().contains("真想聊"));
		// Clicking a tab's indicator switches the TabHost; until then waits for that tab's content
		// to load its text.
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		app.until(() -> app.texts().contains("直播大厅"));
		assertEquals(1, tabs.getCurrentTab());
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		app.until(() -> app.texts().contains("离线消息"));
		assertEquals(2, tabs.getCurrentTab());
		// On the messages tab, the tab icon is swapped for its selected drawable.
		assertEquals(R.drawable.message_selected, shadowOf(main.messageIcon.getDrawable()).getCreatedFromResId());
		app.until(() -> main.bickerContainer.getVisibility() == android.view.View.VISIBLE); // the debate button, which a 500 ms timer shows over the other tabs
		// The debate button brings the user back to tab 0, whatever tab is showing.
		main.bickerButton.performClick();
		app.until(() -> app.texts().contains("真想聊"));
		assertEquals(0, tabs.getCurrentTab());
	}

	@Test
	public void backTwiceLeavesTheApp() {
		MainActivity main = (MainActivity) launch().current;
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows a toast and keeps the activity open.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second press calls System.exit; this manager allows every permission but turns exit
		// into an exception, so the test JVM keeps running and the status can be checked.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(java.security.Permission p) {}
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			// Reached only if the second press did not try to exit.
			fail();
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removing the manager in finally lets later code exit normally even when an assertion
			// fails.
			System.setSecurityManager(null);
		}
		// The activity is finished before exit is called.
		assertTrue(main.isFinishing());
	}

	@Test
	public void registeredUserReceivesPrivateMessages() throws Exception {
		int me = register("alice"), bob = register("bob");
		// The peer logs in before the app starts, so it is online when it sends.
		OfflineSocket link = peer(bob);
		AppRun app = launchAs(me);
		MainActivity main = (MainActivity) app.current;
		app.until(() -> MainActivity.offlineConnection != null);
		app.until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof LoginThread)); // the app's logins to the offline server are sent
		send(link, bob, "bob", me, "hello alice");
		// The unread badge on the main screen shows once the relayed message arrives.
		app.until(() -> main.hintView.getVisibility() == android.view.View.VISIBLE);
		assertEquals("1", main.hintView.getText().toString());
		ChatDatabase db = new ChatDatabase(main).open();
		// The message is also stored as unread for the receiving user.
		assertEquals(1, db.countUnread(me));
		db.close();
		// The notification is looked up by the id it was posted under; its content intent carries
		// the sender's id as from_userid, which opens the right chat.
		android.app.Notification n = shadowOf(main.notificationManager).getNotification(R.layout.activity_offline_chat);
		assertTrue(shadowOf(n).getContentText().toString().contains("hello alice"));
		assertEquals(bob, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("from_userid", 0));
		// Closes the peer's socket so it does not outlive the test.
		link.disconnect();
	}

	/** Taps a view of the main screen or its menu and returns the screen it asked for. */
	static String tap(AppRun app, int id) {
		app.current.findViewById(id).performClick();
		// getNextStartedActivity consumes the recorded intent; it is null when the click started
		// nothing, as a guest's recharge tap does.
		android.content.Intent next = shadowOf(app.current).getNextStartedActivity();
		return next == null ? null : next.getComponent().getShortClassName();
	}

	/** Taps a view and opens the screen it asked for, as Android does. */
	static AppRun open(AppRun app, int id) {
		app.current.findViewById(id).performClick();
		android.content.Intent next = shadowOf(app.current).getNextStartedActivity();
		assertNotNull(next);
		try {
			// The class named in the intent is started with that same intent, so its extras reach
			// the new screen, and app.current becomes it.
			return app.start(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void userMenuShowsTheUserAndOpensTheirScreens() throws Exception {
		int me = register("alice");
		AppRun app = launchAs(me);
		((MainActivity) app.current).toggle();
		// After toggle opens the side menu, the wait lasts until the user's name, id and member
		// label are all on screen.
		app.until(() -> app.texts().containsAll(java.util.Arrays.asList("alice", "" + me, "管理")));
		// tap does not leave the main screen, so the three menu taps run one after another on it.
		assertEquals("happy.UserInfoActivity", tap(app, R.id.mCommBtnLoginReg));
		assertEquals("happy.FavoriteActivity", tap(app, R.id.btnMyFav));
		assertEquals("happy.HistoryActivity", tap(app, R.id.btnMyHistory));
	}

	@Test
	public void userRechargeAnswersUnpaid() throws Exception {
		AppRun app = launchAs(register("alice"));
		app.until(() -> "管理".equals(((android.widget.TextView) app.current.findViewById(R.id.mCommBtnLoginReg)).getText().toString())); // the menu shows the member
		// Kept so the test can return to the main screen after the recharge screen is opened.
		android.app.Activity main = app.current;
		assertEquals("happy.NewRechargeActivity", tap(app, R.id.btnDeposit));
		open(app, R.id.btnRecharge);
		// Paying without a finished payment shows a toast and credits nothing.
		app.current.findViewById(R.id.recharge_pay).performClick();
		assertEquals("支付未完成，未到账", ShadowToast.getTextOfLatestToast());
		// Pointing app.current back at the main screen makes the next findViewById search its
		// menu.
		app.current = main;
		// The account must be loaded before the recharge icon on the user screen leads anywhere.
		open(app, R.id.mCommBtnLoginReg).until(() -> ((UserInfoActivity) app.current).account != null);
		assertEquals("happy.NewRechargeActivity", tap(app, R.id.msg_recharge_icon_id));
	}

	@Test
	public void helpAboutAndFeedbackOpenFromTheMenu() throws Exception {
		AppRun app = launchAs(register("alice"));
		app.until(() -> "管理".equals(((android.widget.TextView) app.current.findViewById(R.id.mCommBtnLoginReg)).getText().toString())); // the menu shows the member
		MainActivity main = (MainActivity) app.current;
		// The help screen is ready once its title is the first text shown.
		open(app, R.id.btnHelp).until(() -> app.texts().indexOf("帮助") == 0);
		app.current = main;
		open(app, R.id.btnAbout).until(() -> app.texts().contains("V1.0"));
		app.current = main;
		// Settings is only tapped, not opened, so app.current stays the main screen and feedback
		// can be opened from its menu.
		assertEquals("happy.SetActivity", tap(app, R.id.btnSetting));
		open(app, R.id.btnFeedback).until(() -> app.current.findViewById(R.id.et_phone) != null);
		// The feedback screen is reached through the content root: its second child is the message
		// field and its last child the send button.
		android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) app.current.findViewById(android.R.id.content)).getChildAt(0);
		((android.widget.EditText) root.getChildAt(1)).setText("more rooms please");
		((android.widget.EditText) app.current.findViewById(R.id.et_phone)).setText("12345");
		root.getChildAt(root.getChildCount() - 1).performClick();
		// The feedback sent is checked through the first log entry under this tag, which holds
		// both the message and the phone number.
		String log = org.robolectric.shadows.ShadowLog.getLogsForTag("UMFeedbackService").get(0).msg;
		assertTrue(log.contains("more rooms please") && log.contains("12345"));
	}
	/** Help, about and settings are rebuilt after a rotation, the title bar's back button still closing each. */
	@Test
	public void helpAboutAndSettingsAreRebuiltAfterARotation() {
		// Run for the app state it leaves behind; the three screens are then built directly.
		launch();
		for (Object[] screen : new Object[][] {{HelpActivity.class, R.id.title_bar}, {AboutActivity.class, R.id.titlelayout1}, {SetActivity.class, R.id.title_bar}}) {
			// setup creates, starts and resumes the activity, and recreate destroys and rebuilds
			// it as a rotation does.
			android.app.Activity a = org.robolectric.Robolectric.buildActivity((Class<? extends android.app.Activity>) screen[0]).setup().recreate().get();
			android.view.ViewGroup bar = (android.view.ViewGroup) a.findViewById((Integer) screen[1]);
			bar.getChildAt(bar.getChildCount() - 2).performClick(); // TitleBar adds the title, the back button, the right button
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void guestMenuLogsInAndRefusesRecharge() {
		AppRun app = launch();
		app.until(() -> AppStatus.isGuest); // in as a guest
		// For a guest, the login button leads to the Login screen.
		assertEquals("happy.Login", tap(app, R.id.mCommBtnLoginReg));
		// Recharge starts nothing for a guest; a toast refuses it.
		assertNull(tap(app, R.id.btnRecharge));
		assertEquals("您是游客，不能充值，请先登录或注册!", ShadowToast.getTextOfLatestToast());
		assertNull(tap(app, R.id.btnDeposit));
	}

	@Test
	public void aboutChecksForUpdatesAndDownloadsTheNewApk() throws Exception {
		AppRun app = launch();
		open(app, R.id.btnAbout).until(() -> app.current.findViewById(R.id.update_id) != null);
		app.current.findViewById(R.id.update_id).performClick();
		// With nothing newer published, the check reports the current version as the newest.
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		// Publishing version 2.0 on the test server makes the next check find an update and
		// download these bytes.
		server.server.data.publish("2.0", "new apk".getBytes());
		app.current.findViewById(R.id.update_id).performClick();
		// The file the download is expected to write to external storage.
		java.io.File apk = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "XLiaoV2.0_14_0.apk");
		AppRun.idleUntil(() -> apk.length() > 0 && shadowOf(app.current).peekNextStartedActivity() != null); // the installer asked for
		assertEquals("new apk", new String(java.nio.file.Files.readAllBytes(apk.toPath())));
	}

	static void check(AppRun app, int id, boolean on) {
		((android.widget.CheckBox) app.current.findViewById(id)).setChecked(on);
	}

	@Test
	public void settingsAreStoredAndReadBack() throws Exception {
		int me = register("alice");
		AppRun app = launchAs(me);
		MainActivity main = (MainActivity) app.current;
		app.until(() -> MainActivity.offlineConnection != null);
		open(app, R.id.btnSetting).until(() -> app.current.findViewById(R.id.message_tip_checkbox) != null);
		// All four switches are turned off; with them off the app closes its offline connection,
		// which the wait below checks.
		check(app, R.id.message_tip_checkbox, false);
		check(app, R.id.notify_checkbox, false);
		check(app, R.id.vibrate_checkbox, false);
		check(app, R.id.alarm_checkbox, false);
		app.until(() -> MainActivity.offlineConnection == null);
		android.app.AlarmManager alarms = (android.app.AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		// With the alarm switch off, no alarm is scheduled.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		check(app, R.id.alarm_checkbox, true);
		// Turning it back on schedules a repeating alarm every 3600000 ms, one hour.
		assertEquals(3600000, shadowOf(alarms).getNextScheduledAlarm().interval);
		ChatDatabase db = new ChatDatabase(main).open();
		// The switches are stored per user in ChatDatabase; every one turned off above reads back
		// false.
		happy.model.ChatSession stored = db.queryAttributes(me);
		db.close();
		assertFalse(stored.messageTipEnabled || stored.notifyEnabled || stored.vibrateEnabled);
		// Settings is opened again from the main screen to check that it reads the stored values.
		app.current = main;
		open(app, R.id.btnSetting).until(() -> app.current.findViewById(R.id.notify_checkbox) != null);
		assertFalse(((android.widget.CheckBox) app.current.findViewById(R.id.notify_checkbox)).isChecked());
		assertTrue(((android.widget.CheckBox) app.current.findViewById(R.id.alarm_checkbox)).isChecked());
		// Turning message tips back on reopens the offline connection.
		check(app, R.id.message_tip_checkbox, true);
		app.until(() -> MainActivity.offlineConnection != null);
	}

	/** The label beside a settings switch. */
	static String label(AppRun app, int id) {
		// Each settings switch shares a parent with its label, which is that parent's first child.
		return ((android.widget.TextView) ((android.view.ViewGroup) app.current.findViewById(id).getParent()).getChildAt(0)).getText().toString();
	}

	static void answer(AppRun app, int id, int button) {
		app.current.findViewById(id).performClick();
		// Presses the given button on the confirmation dialog the click opened.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs the work the button posted before the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void clearCacheAndDeleteDataAskFirst() throws Exception {
		AppRun app = launchAs(register("alice"));
		app.until(() -> HallTest.grid(app, R.id.content_grid_first).getCount() > 0 && HallTest.grid(app, R.id.channel_list).getCount() > 0); // lists loaded and stored
		open(app, R.id.btnSetting).until(() -> app.current.findViewById(R.id.clear_cache) != null);
		// A file placed in the cache directory shows whether clearing removed it.
		java.io.File cached = new java.io.File(app.current.getCacheDir(), "page");
		java.nio.file.Files.write(cached.toPath(), "x".getBytes());
		// Cancelling keeps the cache; only the positive button clears it.
		answer(app, R.id.clear_cache, android.content.DialogInterface.BUTTON_NEGATIVE);
		assertTrue(cached.exists());
		answer(app, R.id.clear_cache, android.content.DialogInterface.BUTTON_POSITIVE);
		assertFalse(cached.exists());
		assertEquals("已清除", ShadowToast.getTextOfLatestToast());
		// Cancelling deletion keeps every database.
		answer(app, R.id.delete, android.content.DialogInterface.BUTTON_NEGATIVE);
		assertNotEquals(0, app.current.databaseList().length);
		answer(app, R.id.delete, android.content.DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, app.current.databaseList().length);
		// LocalVersion reads 0, so the next start runs as a first run.
		assertEquals(0, app.current.getSharedPreferences("happy88Properties", 0).getInt("LocalVersion", 0));
		// After deletion the app goes back to Start.
		app.until(() -> app.current instanceof Start);
	}

	@Test
	public void roomSwitchesReachTheRoomLeftRunning() {
		AppRun app = launch();
		android.widget.GridView rooms = (android.widget.GridView) app.current.findViewById(R.id.channel_list);
		app.until(() -> rooms.getCount() > 0);
		((MainActivity) app.current).switchTab("TabHall");
		app.until(() -> rooms.getChildCount() > 1);
		// Clicks the second room laid out in the grid.
		rooms.performItemClick(rooms.getChildAt(1), 1, 1);
		app.until(() -> app.current instanceof ChatRoom && ((ChatRoom) app.current).connection != null);
		// The room is kept in a local, since it is left and then checked through this instance
		// after settings change.
		ChatRoom room = (ChatRoom) app.current;
		HallTest.leave(app);
		open(app, R.id.btnSetting).until(() -> app.current.findViewById(R.id.push_checkbox) != null);
		// The two switches are identified by their labels before they are used.
		assertEquals("自动播放视频", label(app, R.id.push_checkbox));
		assertEquals("视频声音", label(app, R.id.cache_checkbox));
		check(app, R.id.push_checkbox, false);
		// Turning autoplay off in settings reaches the room that was left open.
		app.until(() -> !room.autoPlay);
		check(app, R.id.push_checkbox, true);
		check(app, R.id.cache_checkbox, false);
		// With autoplay on again and sound off, the room shows the drawable whose resource id is
		// checked here.
		app.until(() -> room.autoPlay && shadowOf(room.kissImage.getDrawable()).getCreatedFromResId() == 2130837801);
	}
}
