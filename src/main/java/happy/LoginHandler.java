/*
 * Processes the outcome messages of a login attempt for Login. Every message first dismisses the
 * loading dialog and re-enables the register button. 1032 shows a timeout toast. 1034 finishes a
 * successful login: it saves records, starts the main screen, stores the chosen server index and
 * closes this activity. 1035 retries once with the other login type or gives up with the message
 * text. Outside test mode, the server-switching poll timer is stopped whenever an attempt ends.
 */
package happy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import happy.counter.AppCounter;
import happy.application.AppStatus;
import happy.util.FileNameUtil;
import happy.util.Logger;

import java.util.Timer;

class LoginHandler extends Handler {
    final Login owner;

    LoginHandler(Login login) {
        owner = login;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Exceptions are swallowed, so a failure part-way through leaves the remaining steps
        // undone without notice.
        try {
            if (owner.loadingDialog != null) {
                owner.loadingDialog.dismiss();
            }
            owner.registerButton.setEnabled(true);
            switch (msg.what) {
                case 1032:
                    Toast.makeText(owner, "Login.java " + "连接超时", 0).show();
                    // When not in test mode and a timer exists, it is stopped; clearing pollTask
                    // as well means a later 1035 cannot reschedule it.
                    if (!(AppStatus.testMode || owner.pollTimer == null)) {
                        owner.pollTimer.cancel();
                        owner.pollTimer = null;
                        owner.pollTask = null;
                    }
                    break;
                case 1034:
                    if (!(AppStatus.testMode || owner.pollTimer == null)) {
                        owner.pollTimer.cancel();
                        owner.pollTimer = null;
                        owner.pollTask = null;
                    }
                    if (owner.fromFlag == 1) {
                        AppStatus.mobileIndex = AppStatus.appIndex + "";
                        AppCounter.sendCount(6);
                        Logger.log("Login", "注册成功登录返回");
                    }
                    owner.closeChatRoom();
                    // The login record and the first-login mark are saved only while
                    // AppStatus.isGuest is still false.
                    if (!AppStatus.isGuest) {
                        owner.saveLoginRecord();
                        owner.markFirstLogin();
                    }
                    Logger.log("Login", "登录成功后开始获取用户信息.");
                    FileNameUtil.startServerTest(owner);
                    owner.initAppStatus();
                    owner.startMainScreen();
                    // Stores the server index last chosen by LoginServerSwitchTask; commit writes
                    // synchronously, before finish closes the activity.
                    SharedPreferences.Editor editor = owner.getSharedPreferences("happy88Properties",
                            Context.MODE_PRIVATE).edit();
                    editor.putInt("login_number", AppStatus.loginNumber);
                    editor.commit();
                    owner.finish();
                    break;
                case 1035:
                    // Unlike the other cases, pollTask is kept here so that the retry below can
                    // schedule it again.
                    if (!(AppStatus.testMode || owner.pollTimer == null)) {
                        owner.pollTimer.cancel();
                        owner.pollTimer = null;
                    }
                    // Retries at most once: loginType is reset to 0 before the call, so a second
                    // 1035 takes the failure path.
                    if (owner.loginType == 1) {
                        owner.loginType = 0;
                        if (owner.loginTask.connectServer
                                (owner.serverHost, owner.serverPort)) {
                            // On a started retry, the timer is scheduled again with a fresh switch
                            // task (a TimerTask runs on one timer only), first after one timerPeriod
                            // and then every period.
                            if (!AppStatus.testMode && owner.pollTask != null) {
                                owner.pollTask = new LoginServerSwitchTask(owner);
                                owner.pollTimer = new Timer(true);
                                owner.pollTimer.schedule(owner.pollTask, AppStatus
                                        .timerPeriod, AppStatus.timerPeriod);
                            }
                            break;
                        }
                    }
                    // A failed or skipped retry stops the timer whether or not test mode is on.
                    if (owner.pollTimer != null) {
                        owner.pollTimer.cancel();
                        owner.pollTimer = null;
                        owner.pollTask = null;
                    }
                    AppStatus.isGuest = true;
                    Toast.makeText(owner, msg.obj + "", 0).show();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }
}
