package happy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.model.Account;
import happy.model.ChatSession;
import happy.exception.NetworkException;
import happy.util.ApiClient;
import happy.util.FileNameUtil;
import happy.util.Logger;

import java.util.Timer;

class UserInfoHandler extends Handler {
	final UserInfoActivity activity;

	/**
	 * Built without a looper, so it is bound to the creating thread's looper.
	 */
	UserInfoHandler(UserInfoActivity userInfoActivity) {
        activity = userInfoActivity;
    }

	/**
	 * Every message first dismisses the loading dialog. Exceptions are swallowed.
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		try {

			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
			}
			switch (msg.what) {
				// Server connect failure: a toast, then the login timer is stopped and cleared,
				// except in test mode.
				case 1032 : {
					Toast.makeText(activity,
							activity.getString(R.string.str_login_failed),
							Toast.LENGTH_SHORT).show();
					// 当连接服务器失败时,停止登录定时任务;
					if((!AppStatus.testMode) && (activity.loginTimer!=null)) {
						activity.loginTimer.cancel();
						activity.loginTimer = null;
						activity.loginTimerTask = null;
					}
					break;
				}
				case 1035 : {
					if((!AppStatus.testMode) && (activity.loginTimer!=null)) {
						activity.loginTimer.cancel();
						activity.loginTimer = null;
					}
					// Only one retry, and the flag is cleared first. If login() accepts it, the
					// timer restarts with a fresh probe task (a TimerTask runs on one timer only),
					// using timerPeriod for both delay and period, and the handler waits.
					if (activity.loginStep == 1) {
						activity.loginStep = 0;
						// 重新连接登录;
						if(activity.loginClient.connectServer(activity.serverHost, activity.serverPort)) {
							// 重新连接登录定时任务;
							if((!AppStatus.testMode) && (activity.loginTimerTask!=null)) {
								activity.loginTimerTask = new ServerProbeTask(activity);
								activity.loginTimer = new Timer(true);
								activity.loginTimer.schedule(activity.loginTimerTask, AppStatus.timerPeriod, AppStatus.timerPeriod);
							}
							break;
						}
					}
					// With no retry or a refused retry, any timer is stopped, the task is dropped,
					// and the user is told the server is busy.
					if(activity.loginTimer != null) {
						activity.loginTimer.cancel();
						activity.loginTimer = null;
						activity.loginTimerTask = null;
					}
					Toast.makeText(activity,
							activity.getString(R.string.str_sorry_server_busy),
							Toast.LENGTH_SHORT).show();
					break;
				}
				case 1034 : {
					// 登陆成功时取消重连定时任务;
					if((!AppStatus.testMode) && (activity.loginTimer!=null)) {
						activity.loginTimer.cancel();
						activity.loginTimer = null;
						activity.loginTimerTask = null;
					}
					// Views refresh only while isGuest is false. The login count is then saved to
					// happy88Properties, as in Start.
					if (!AppStatus.isGuest) {
						activity.saveUserData();
						activity.loadStoredAccount();
					}
					Logger.info("UserInfoActivity", "登录成功后开始获取用户信息.");
					FileNameUtil.startServerTest(activity);
					AppStatus.loginSucceeded = true;
					Intent mainIntent = new Intent(activity, MainActivity.class);
					activity.startActivity(mainIntent);
					// 将登录信息写到配置文件
					SharedPreferences settings = activity.getSharedPreferences(
							"happy88Properties",
							Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("login_number",
							AppStatus.loginNumber);
					editor.commit();
					System.out.println("GlobalDef.WM_LOGIN_SUCCESS:1034");
					break;
				}
				case 1184 : {
					Logger.info("UserInfoActivity", "WM_GUEST_LOGIN");
					// Every guest login creates a new session. A guest account is fetched only
					// when isGuest is false, and test mode uses a fixed account.
					AppStatus.session = new ChatSession();
					if (!AppStatus.isGuest) {
						if (AppStatus.testMode) {
							activity.account = new Account("400000000",
									"123456", 400000000L);
						} else {
							try {
								activity.account = ApiClient.getInstance().getGuestUser(activity);
							} catch (final NetworkException ex) {
								Logger.info("UserInfoActivity", "autoLogin 游客登录user获取出异常");
								ex.printStackTrace();
								// 获取游客号失败后, 弹出Toast进行提示,并跳转到登录界面;
								Toast.makeText(activity, "游客号获取失败，请自行登录！", Toast.LENGTH_SHORT).show();
								Intent in = new Intent(activity, Login.class);
								activity.startActivity(in);
								// When fetching the guest account fails, isGuest stays false and
								// login is skipped.
								break;
							}
						}
						AppStatus.isGuest = true;
						activity.login();
					}
					break;
				}
				case 1261:
					String sss = "",
					s = String.valueOf(msg.obj);
					// Only result code A00006 counts as a successful follow; anything else
					// re-enables the follow button.
					if (s.equals("A00006")) {
						activity.startUserInfoTask();
						sss = "关注成功";
					} else {
						Logger.error("Service", "服务器返回的请求失败");
						/*
						如果没有关注成功，关注按钮置可以启用;
						 */
						activity.switchButton.setClickable(true);
						sss = "关注失败";
					}
					Toast.makeText(activity, sss, Toast.LENGTH_SHORT).show();
					break;
			}
		} catch (Exception e) {
		}
	}
}
