package happy.format;

import java.util.List;

/** Writes a list for the logs: its size, then one item per line as the item's toString gives it. */
public class ListFormatter {

	public static String format(List list) {
		if (list == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("size=").append(list.size());
		for (int i = 0; i < list.size(); i++) {
			sb.append("\n  [").append(i).append("] ").append(list.get(i));
		}
		return sb.toString();
	}

	public static String formatAds(List ads) {
		return "ads " + format(ads);
	}

	public static String formatBickers(List bickers) {
		return "bickers " + format(bickers);
	}
}
