/*
 * Closes the avatar picker dialog: it cancels the dialog when a picker layout exists, then
 * dismisses it in every case.
 */
package happy;

import android.view.View;

class DialogCancelClickListener implements View.OnClickListener {
	final AvatarPickerClickListener owner;
	DialogCancelClickListener(AvatarPickerClickListener owner){
		this.owner=owner;
	}
	@Override
	public void onClick(View v) {
		if (owner.activity.pickerLayout != null)
		{
		    owner.activity. dialog.cancel();
		}
		owner.activity. dialog.dismiss();

	}

}
