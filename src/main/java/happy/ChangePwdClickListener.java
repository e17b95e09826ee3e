package happy;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import happy.application.AppStatus;

/**
 * 活动"UserInfoActivity"中"修改密码"的点击事件
 *
 */
class ChangePwdClickListener implements View.OnClickListener {
	final UserInfoActivity activity;

	ChangePwdClickListener(UserInfoActivity userInfoActivity) {
        activity = userInfoActivity;
    }

	/**
	 * Password change is allowed only when online and isGuest is false; otherwise a toast asks
	 * the user to log in.
	 */
	@Override
	public void onClick(View v) {
		// 判断用户当前是否在线;
		if (((AppStatus) activity.getApplicationContext()).isOnline() == true && !AppStatus.isGuest) {
			Intent in = new Intent(activity, ChangePwd.class);
			activity.startActivity(in);
		} else {
			Toast.makeText(activity, "请先登录...", Toast.LENGTH_SHORT).show();
		}
	}
}
