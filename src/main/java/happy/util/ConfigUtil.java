package happy.util;

import android.content.Context;

/**
 * Reads settings from the downloaded baseconfig.xml (the app's private file, UTF-8), where each
 * setting is an element named by its key anywhere in the document, for example
 * {@code <BickerOpen>1</BickerOpen>}. A value is the element's trimmed text; a missing file or
 * key gives null.
 */
public class ConfigUtil {

	public static final String FILE = "baseconfig.xml";

	public static String get(Context context, String key) {
		try {
			XmlParser parser = new XmlParser();
			if (!parser.load(context.openFileInput(FILE), "UTF-8")
					|| !parser.selectNode("//" + key) || parser.next(false) == null) {
				return null;
			}
			String value = parser.text(".");
			return value == null ? null : value.trim();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getValue(Context context, String key) {
		return get(context, key);
	}

	public static String getConfig(Context context, String key) {
		return get(context, key);
	}
}
