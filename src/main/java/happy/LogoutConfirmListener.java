/*
 * When the dialog is confirmed, replaces the session and signs in again as a guest. In test mode
 * it uses a fixed account; otherwise it fetches a guest account from ApiClient. If that fetch
 * fails, it shows a toast and opens Login, and no login is attempted here.
 */
package happy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.exception.NetworkException;
import happy.model.Account;
import happy.model.ChatSession;
import happy.counter.AppCounter;
import happy.util.ApiClient;
import happy.util.FileNameUtil;
import happy.util.Logger;

class LogoutConfirmListener implements android.content.DialogInterface.OnClickListener {
	final UserInfoActivity activity;
	private final Context context;
	LogoutConfirmListener(UserInfoActivity activity,Context context){
		this.activity=activity;
		this.context=context;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		FileNameUtil. getAppStatus(context);
		long uid =Long.valueOf(AppStatus.defaultSettings.getUid());
		// The new session is created before the account is known, so it replaces the old one even
		// when the guest fetch later fails.
		AppStatus.session = new ChatSession();	
		if (AppStatus.testMode) {
			// The test account passes the same number both as its id string and as its long value.
			activity.account = new Account("400000000","123456",400000000L);
		}else{
			try {
				activity.account = ApiClient.getInstance().getGuestUser(context);
			} catch (NetworkException e) {
				// If the fetch fails, the method returns before isGuest is set and opens Login
				// instead.
				Logger.error("logOut", "autoLogin 游客登录user获取出异常");
				e.printStackTrace();
				Toast.makeText(context, "游客号获取失败，请自行登录！",0).show();
				Intent lgt = new Intent(context, Login.class);
				context.startActivity(lgt);
				return ;
			}
		}
		// The counter and the isGuest flag are updated only after an account was obtained.
		AppCounter.sendCount(8);
		AppStatus.isGuest = true;	
		activity.login();
		
	}

}
