package happy;

import android.content.Intent;
import android.view.View;

class RechargeClickListener implements View.OnClickListener {

	final UserInfoActivity activity;

	RechargeClickListener(UserInfoActivity userInfoActivity) {
        activity = userInfoActivity;
    }

	/**
	 * Opens the recharge screen and sets rechargeOpened after it is launched.
	 */
	@Override
	public void onClick(View v) {
		Intent in = new Intent(activity, NewRechargeActivity.class);
		activity.startActivity(in);
		activity.rechargeOpened = true;
	}
}
