package happy.util;

import java.util.List;

/** Turns arrays and lists into one line of text for the logs, items separated by ",". */
public class ArrayUtil {

	public static String join(Object[] items) {
		if (items == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(items[i]);
		}
		return sb.toString();
	}

	public static String join(int[] items) {
		if (items == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(items[i]);
		}
		return sb.toString();
	}

	public static String join(List items) {
		return items == null ? "null" : join(items.toArray());
	}

	/** The list's size and then its items, as "[n] a,b,c". */
	public static String toText(List items) {
		return items == null ? "null" : "[" + items.size() + "] " + join(items);
	}

	public static String format(int[] items) {
		return join(items);
	}
}
