/*
 * Negative-button handler for the clear-cache dialog; it only dismisses the dialog and leaves the
 * cache untouched.
 */
package happy;

import android.content.DialogInterface;

class ClearCacheCancelListener implements DialogInterface.OnClickListener {
	final ClearCacheClickListener parent;

	ClearCacheCancelListener(ClearCacheClickListener parent) { this.parent=parent; }
    @Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
