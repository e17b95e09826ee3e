package happy;

import android.content.Context;

import java.io.File;

/** Deletes what the app has stored: caches, databases, preferences and private files. */
class DataCleaner {

	/** Empties the internal cache folder. */
	static void clearCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	/** Empties the cache folder on external storage, when there is one. */
	static void clearCacheFiles(Context context) {
		deleteContents(context.getExternalCacheDir());
	}

	static void clearDatabases(Context context) {
		for (String name : context.databaseList()) {
			context.deleteDatabase(name);
		}
	}

	/** Empties every preferences file and removes them from the shared_prefs folder. */
	static void clearPreferences(Context context) {
		File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
		String[] names = dir.list();
		if (names != null) {
			for (String name : names) {
				if (name.endsWith(".xml")) {
					String prefs = name.substring(0, name.length() - 4);
					context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit();
					context.deleteSharedPreferences(prefs);
				}
			}
		}
	}

	/** Empties the private files folder. */
	static void clearFiles(Context context) {
		deleteContents(context.getFilesDir());
	}

	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteContents(f);
				}
				f.delete();
			}
		}
	}
}
