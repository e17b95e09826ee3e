/*
 * Positive-button handler for the clear-cache dialog: it shows a toast, then wipes the cache
 * directories through DataCleaner, reaching the context through the parent listener's settings
 * fragment.
 */
package happy;

import android.content.DialogInterface;
import android.widget.Toast;

class ClearCacheConfirmListener implements DialogInterface.OnClickListener {
	final ClearCacheClickListener parent;

	ClearCacheConfirmListener(ClearCacheClickListener parent) { this.parent=parent; }
    @Override
	public void onClick(DialogInterface dialog, int which) {
		Toast.makeText(parent.settings.activity, "已清除", Toast.LENGTH_SHORT).show();
		DataCleaner.clearCache(parent.settings.context);
		DataCleaner.clearCacheFiles(parent.settings.context);
	}
}
