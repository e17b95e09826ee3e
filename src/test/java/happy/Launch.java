package happy;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launcher (not one of the tests): starts happy.Start as Android would, follows each activity
 * the app starts, lets the looper run for -Dlaunch.seconds (default 20), then prints the texts of
 * the screen shown and writes its picture to -Dlaunch.png (default target/launch/screen.png).
 * On the first-run guide it pages to the last page and taps it, as a user does to leave it.
 * Run: mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws Exception {
		AppRun app = new AppRun().start(Start.class, null);
		long millis = 1000L * Long.getLong("launch.seconds", 20L);
		app.run(millis, () -> app.current instanceof Guide);
		if (app.current instanceof Guide) {
			android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) app.current.findViewById(R.id.welcome_viewPager);
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			app.run(500);
			pager.getChildAt(pager.getChildCount() - 1).performClick();
			app.run(millis);
		}
		System.out.println("Screen: " + app.current.getClass().getName());
		for (String text : app.texts()) {
			System.out.println("  " + text);
		}
		File png = new File(System.getProperty("launch.png", "target/launch/screen.png"));
		app.screenshot(png);
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
