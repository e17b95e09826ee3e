package happy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.support.v4.view.ViewPager;

import happy.db.ChatDatabase;
import happy.model.Account;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public ServerRule server = new ServerRule();

	private Account guest(AppRun app) {
		ChatDatabase db = new ChatDatabase(app.current);
		db.open();
		Account a = db.queryGuestAccount();
		db.close();
		return a;
	}

	/** First launch: a new guest is fetched, logged in and stored; the guide leads to the main screen; a second launch reuses the guest. */
	@Test
	public void firstLaunchStoresGuestThenGuideThenMain() {
		AppRun app = new AppRun().start(Start.class, null);
		app.run(20000, () -> app.current instanceof Guide);
		assertTrue(app.current instanceof Guide);
		Account a = guest(app);
		assertTrue(a.userId > 0);
		ViewPager pager = (ViewPager) app.current.findViewById(R.id.welcome_viewPager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		app.run(300);
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		app.run(5000, () -> app.current instanceof MainActivity);
		assertTrue(app.current instanceof MainActivity);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		AppRun again = new AppRun().start(Start.class, null);
		again.run(20000, () -> again.current instanceof MainActivity || again.current instanceof Guide);
		assertTrue(again.current instanceof MainActivity);
		assertEquals(a.userId, guest(again).userId);
	}
}
