package happy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import happy.db.ChatDatabase;
import happy.model.Account;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as Android would under Robolectric: builds an activity, starts each activity the
 * app starts, lets the main looper and the app's own threads run, and reads the screen.
 */
public class AppRun {
	public Activity current;
	public final List<Activity> started = new ArrayList<>();
	/** The longest that any wait of the tests allows a slow or busy machine. */
	public static final long LIMIT = 60000;

	public AppRun start(Class<? extends Activity> cls, Intent intent) {
		current = Robolectric.buildActivity(cls, intent).setup().get();
		started.add(current);
		return this;
	}

	/** Runs the looper for up to millis of real time, following started activities, until done says stop. */
	public AppRun run(long millis, java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Activity running = next == null || next.getComponent() == null ? null : running(next);
			if (running != null) {
				new android.app.Instrumentation().callActivityOnNewIntent(running, next);
				current = running;
			} else if (next != null && next.getComponent() != null) {
				try {
					Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
					start(cls, next);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		return this;
	}

	/** The running activity that the intent brings back as Android does for a singleTask one; null when a new one starts. */
	Activity running(Intent next) {
		android.content.pm.ActivityInfo info = next.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
		if (info == null || info.launchMode != android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) return null;
		for (Activity a : started) if (a.getClass().getName().equals(info.name) && !a.isFinishing() && !a.isDestroyed()) return a;
		return null;
	}

	/** Runs the looper, following started activities, until done holds; fails if it does not hold within LIMIT. */
	public AppRun until(java.util.function.BooleanSupplier done) {
		run(LIMIT, done);
		org.junit.Assert.assertTrue("not so within " + LIMIT / 1000 + " s", done.getAsBoolean());
		return this;
	}

	/** As until, without following started activities. */
	public static void idleUntil(java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + LIMIT;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		org.junit.Assert.assertTrue("not so within " + LIMIT / 1000 + " s", done.getAsBoolean());
	}

	public AppRun run(long millis) {
		return run(millis, () -> false);
	}

	/** Logs in on the Login screen with the stored guest's id and password, as a member does; returns that account. */
	public Account loginAsMember() {
		ChatDatabase db = new ChatDatabase(current).open();
		Account a = db.queryGuestAccount();
		db.close();
		Login login = (Login) start(Login.class, null).current;
		login.accountEdit.setText(a.account);
		login.passwordEdit.setText(a.password);
		login.loginButton.performClick();
		return a;
	}

	/** The texts shown on the current screen, in view order. */
	public List<String> texts() {
		List<String> out = new ArrayList<>();
		collect(current.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	/** Draws the current screen into a PNG file. */
	public void screenshot(File file) throws Exception {
		View root = current.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
