package happy.util;

import android.util.Log;

/**
 * Static log wrapper over android.util.Log. Each call goes out under the tag it is given, or
 * under TAG when none is given; nothing is written while enabled is false. d, e and i are the
 * short forms, as in android.util.Log.
 */
public class Logger {

	public static final String TAG = "happy";

	public static boolean enabled = true;

	private static void write(int priority, String tag, Object msg) {
		if (enabled) {
			Log.println(priority, tag == null ? TAG : tag, String.valueOf(msg));
		}
	}

	public static void verbose(String tag, Object msg) {
		write(Log.VERBOSE, tag, msg);
	}

	public static void debug(Object msg) {
		write(Log.DEBUG, TAG, msg);
	}

	public static void debug(String tag, Object msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void info(Object msg) {
		write(Log.INFO, TAG, msg);
	}

	public static void info(String tag, Object msg) {
		write(Log.INFO, tag, msg);
	}

	public static void log(Object msg) {
		write(Log.INFO, TAG, msg);
	}

	public static void log(String tag, Object msg) {
		write(Log.INFO, tag, msg);
	}

	public static void warn(String tag, Object msg) {
		write(Log.WARN, tag, msg);
	}

	public static void error(Object msg) {
		write(Log.ERROR, TAG, msg);
	}

	public static void error(String tag, Object msg) {
		write(Log.ERROR, tag, msg);
	}

	/** Prints to standard output, as a plain trace without tag or level. */
	public static void print(Object msg) {
		if (enabled) {
			System.out.println(msg);
		}
	}

	public static void warn(Object msg) {
		write(Log.WARN, TAG, msg);
	}

	public static void d(String tag, Object msg) {
		debug(tag, msg);
	}

	public static void e(String tag, Object msg) {
		error(tag, msg);
	}

	public static void i(String tag, Object msg) {
		info(tag, msg);
	}
}
