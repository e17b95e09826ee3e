package happy;

import android.view.View;

/**
 * Every click is forwarded to the activity's showLogoutDialog, which receives the activity itself.
 */
class UserInfoClickListener implements View.OnClickListener {
	final UserInfoActivity activity;
	UserInfoClickListener(UserInfoActivity activity){
		this.activity=activity;
	}
	@Override
	public void onClick(View v) {
		activity.showLogoutDialog(activity);
	}

}
