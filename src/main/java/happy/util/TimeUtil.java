package happy.util;

import java.util.Date;

/** Time arithmetic, through one shared instance. */
public class TimeUtil {

	/** Units of getDifference. */
	public static final int SECONDS = 0, MINUTES = 1, HOURS = 2, DAYS = 3;

	private static final long[] UNIT_MS = { 1000L, 60000L, 3600000L, 86400000L };

	private static TimeUtil instance;

	public static synchronized TimeUtil getInstance() {
		if (instance == null) {
			instance = new TimeUtil();
		}
		return instance;
	}

	/** The time from start to end in whole units (SECONDS, MINUTES, HOURS or DAYS), cut toward 0. */
	public long getDifference(Date start, Date end, int unit) {
		return (end.getTime() - start.getTime()) / UNIT_MS[unit];
	}
}
