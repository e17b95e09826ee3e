package happy;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.TabHost;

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
}
