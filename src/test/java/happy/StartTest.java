package happy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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

	/** Login screen: empty fields and a wrong password give their messages; the right one stores the account and opens the main screen. */
	@Test
	public void loginWithAccountAndPassword() {
		AppRun app = new AppRun().start(Start.class, null);
		app.run(20000, () -> app.current instanceof Guide);
		Account a = guest(app);
		Login login = (Login) app.start(Login.class, null).current;
		login.loginButton.performClick();
		assertEquals("账号和密码长度须为1到20位", ShadowToast.getTextOfLatestToast());
		login.accountEdit.setText(a.account);
		login.passwordEdit.setText(a.password + "x");
		login.loginButton.performClick();
		app.run(10000, () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		login.passwordEdit.setText(a.password);
		login.loginButton.performClick();
		app.run(10000, () -> app.current instanceof MainActivity);
		assertTrue(app.current instanceof MainActivity);
		ChatDatabase db = new ChatDatabase(app.current);
		db.open();
		assertEquals(a.account, db.queryAccount().account);
		db.close();
	}

	/** A stored account that the server refuses: Start retries once, then opens the Login screen with the refusal. */
	@Test
	public void refusedLoginAtStartOpensLogin() {
		AppRun app = new AppRun().start(Start.class, null);
		app.run(20000, () -> app.current instanceof Guide);
		Account a = guest(app);
		ChatDatabase db = new ChatDatabase(app.current);
		db.open();
		db.insertLogin(a.account, "wrong1", a.userId + 1, 0, System.currentTimeMillis(), System.currentTimeMillis());
		db.close();
		AppRun again = new AppRun().start(Start.class, null);
		again.run(20000, () -> again.current instanceof Login);
		assertTrue(again.current instanceof Login);
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
	}

	/** QQ and then Sina Weibo sign-in on the Login screen: each binds an account on the server, logs in and stores it. */
	@Test
	public void loginWithQqAndWeibo() {
		AppRun app = new AppRun().start(Start.class, null);
		app.run(20000, () -> app.current instanceof Guide);
		for (int id : new int[] {R.id.qqButton, R.id.sinaButton}) {
			app.start(Login.class, null).current.findViewById(id).performClick();
			app.run(10000, () -> app.current instanceof MainActivity);
			assertTrue(app.current instanceof MainActivity);
		}
		ChatDatabase db = new ChatDatabase(app.current);
		db.open();
		assertEquals(2, db.queryAccounts().size());
		db.close();
	}
}
