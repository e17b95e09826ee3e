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
	@Rule public ServerRule server = new ServerRule();

	/** Starts the app as on a second launch (not the first run) and waits for the main screen. */
	static AppRun launch() {
		RuntimeEnvironment.getApplication().getSharedPreferences("happy88Properties", Context.MODE_PRIVATE).edit().putInt("LocalVersion", 1).commit();
		AppRun app = new AppRun().start(Start.class, null);
		app.run(20000, () -> app.current instanceof MainActivity);
		return app;
	}

	/** A new registered account on the server (as its sign-up page makes it); returns its id. */
	static int register(String name) throws Exception {
		java.net.URL url = new java.net.URL("http://m.service.example/register/reg.aspx?act=create&pwd=secret1&name=" + name);
		String json = new String(url.openStream().readAllBytes(), "UTF-8");
		return new org.json.JSONObject(json).getInt("idx");
	}

	/** Starts the app as the registered user id, whose login this device kept. */
	static AppRun launchAs(int id) {
		ChatDatabase db = new ChatDatabase(RuntimeEnvironment.getApplication()).open();
		db.insertLogin("" + id, "secret1", id, 0, System.currentTimeMillis(), System.currentTimeMillis());
		db.close();
		return launch();
	}

	/** A second user's own offline-server connection, logged in as id. */
	static OfflineSocket peer(int id) {
		OfflineSocket link = new OfflineSocket(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
		assertTrue(link.connect("offline", 6000));
		AppStatus.appIndex = id;
		link.sendLogin();
		return link;
	}

	static void send(OfflineSocket link, int from, String fromName, int to, String text) {
		ChatMessage m = new ChatMessage(0, from, to, fromName, 1, 0, 0, text, System.currentTimeMillis());
		m.toName = "";
		link.sendChatLog(m, text, false);
	}

	@Test
	public void tabsSwitchAndDebateButtonReturnsToDebates() {
		AppRun app = launch();
		MainActivity main = (MainActivity) app.current;
		TabHost tabs = main.tabHost;
		assertEquals(0, tabs.getCurrentTab());
		assertTrue(app.texts().contains("真想聊"));
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		app.run(1500);
		assertEquals(1, tabs.getCurrentTab());
		assertTrue(app.texts().contains("直播大厅"));
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		app.run(1500);
		assertEquals(2, tabs.getCurrentTab());
		assertTrue(app.texts().contains("离线消息"));
		assertEquals(android.view.View.VISIBLE, main.bickerContainer.getVisibility());
		main.bickerButton.performClick();
		app.run(1000);
		assertEquals(0, tabs.getCurrentTab());
		assertTrue(app.texts().contains("真想聊"));
	}

	@Test
	public void backTwiceLeavesTheApp() {
		MainActivity main = (MainActivity) launch().current;
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(java.security.Permission p) {}
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail();
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(main.isFinishing());
	}

	@Test
	public void registeredUserReceivesPrivateMessages() throws Exception {
		int me = register("alice"), bob = register("bob");
		OfflineSocket link = peer(bob);
		AppRun app = launchAs(me);
		MainActivity main = (MainActivity) app.current;
		app.run(5000, () -> MainActivity.offlineConnection != null);
		app.run(1500);
		send(link, bob, "bob", me, "hello alice");
		app.run(5000, () -> main.hintView.getVisibility() == android.view.View.VISIBLE);
		assertEquals("1", main.hintView.getText().toString());
		ChatDatabase db = new ChatDatabase(main).open();
		assertEquals(1, db.countUnread(me));
		db.close();
		android.app.Notification n = shadowOf(main.notificationManager).getNotification(R.layout.activity_offline_chat);
		assertTrue(shadowOf(n).getContentText().toString().contains("hello alice"));
		link.disconnect();
	}
}
