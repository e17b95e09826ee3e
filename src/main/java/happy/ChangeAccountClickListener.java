/*
 * Starts the ChangeAccount screen from UserInfoActivity on a click, leaving the current activity
 * in place beneath it.
 */
package happy;

import android.content.Intent;
import android.view.View;

/**
 * 活动"UserInfoActivity"中"切换账号"的点击事件
 *
 */
class ChangeAccountClickListener implements View.OnClickListener {
	
	final UserInfoActivity activity;

	ChangeAccountClickListener(UserInfoActivity userInfoActivity) {
        activity = userInfoActivity;
    }

	@Override
	public void onClick(View v) {
		Intent in = new Intent(activity, ChangeAccount.class);
		activity.startActivity(in);
	}
}
