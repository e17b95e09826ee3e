/*
 * Negative-button handler for the delete-all-data dialog; it dismisses the dialog without deleting
 * anything.
 */
package happy;

import android.content.DialogInterface;

class DeleteDataCancelListener implements DialogInterface.OnClickListener {
	final DeleteDataClickListener parent;

	DeleteDataCancelListener(DeleteDataClickListener parent) { this.parent=parent; }
    @Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
