package happy;

import android.content.Intent;
import android.view.View;

class RechargeClickListener implements View.OnClickListener {

	final UserInfoActivity activity;

	RechargeClickListener(UserInfoActivity userInfoActivity) {
        activity = userInfoActivity;
    }

	/**
	 * Opens the recharge screen and sets resumedFromCrop after it is launched, so that onPause does not reopen the room.
	 */
	@Override
	public void onClick(View v) {
		Intent in = new Intent(activity, NewRechargeActivity.class);
		activity.startActivity(in);
		activity.resumedFromCrop = true;
	}
}
