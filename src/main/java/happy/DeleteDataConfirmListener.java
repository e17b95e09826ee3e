/*
 * Positive-button handler that wipes the app's cache, databases, preferences and files through
 * DataCleaner, then relaunches the app's launch activity.
 */
package happy;

import android.content.DialogInterface;
import android.content.Intent;

class DeleteDataConfirmListener implements DialogInterface.OnClickListener {
	final DeleteDataClickListener parent;

	DeleteDataConfirmListener(DeleteDataClickListener parent) { this.parent=parent; }
    @Override
	public void onClick(DialogInterface dialog, int which) {
		DataCleaner.clearCache(parent.settings.context);
		DataCleaner.clearCacheFiles(parent.settings.context);
		DataCleaner.clearDatabases(parent.settings.context);
		DataCleaner.clearPreferences(parent.settings.context);
		DataCleaner.clearFiles(parent.settings.context);
		Intent i = parent.settings.activity.getPackageManager().getLaunchIntentForPackage(
			parent.settings.activity.getPackageName());
		// CLEAR_TOP removes any activities above the launch activity if it is already in the task,
		// so the app restarts from its entry screen.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		parent.settings.startActivity(i);  
	}
}
