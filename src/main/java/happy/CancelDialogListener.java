/*
 * Handles the dialog's cancel button only by printing a line to standard output; the stored
 * activity is not used.
 */
package happy;

import android.content.DialogInterface;

class CancelDialogListener implements android.content.DialogInterface.OnClickListener {
	final UserInfoActivity activity;
	CancelDialogListener(UserInfoActivity activity){
		this.activity=activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		System.out.println("取消");
	}

}
