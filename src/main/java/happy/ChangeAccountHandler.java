/*
 * Handles login results for the ChangeAccount screen, keyed by message.what, on the looper this
 * Handler was created with. Every message first dismisses the loading dialog; the codes then
 * report an error, retry once with the stored credentials, finish into MainActivity, or fetch a
 * guest account and log in again. The retry state (retryTimer, retryTask, loginType) lives on
 * ChangeAccount and is read and cleared here, so these branches and ChangeAccount's own login code
 * share it.
 */
package happy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.model.Account;
import happy.model.ChatSession;
import happy.counter.AppCounter;
import happy.exception.NetworkException;
import happy.util.ApiClient;
import happy.util.FileNameUtil;
import happy.util.Logger;

import java.util.Timer;

class ChangeAccountHandler extends Handler {
   final ChangeAccount account;

   ChangeAccountHandler(ChangeAccount account) {
      this.account = account;
   }

   @Override
   public void handleMessage(Message message) {
      super.handleMessage(message);
      try {
         // Done before the switch so the dialog goes away whichever code arrives, including codes
         // the switch ignores.
         if(this.account.loadingDialog != null) {
            this.account.loadingDialog.dismiss();
         }

         switch(message.what) {
         case 1032:
            // Toast length 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this.account, this.account.getString(2131230989), 0).show();
            if(!AppStatus.testMode && this.account.retryTimer != null) {
               this.account.retryTimer.cancel();
               this.account.retryTimer = null;
               this.account.retryTask = null;
            }
            break;
         // The branch that completes a login: stop retries, save and reload the account unless it
         // is a guest, open MainActivity, persist loginNumber, then finish this screen.
         case 1034:
            if(!AppStatus.testMode && this.account.retryTimer != null) {
               this.account.retryTimer.cancel();
               this.account.retryTimer = null;
               this.account.retryTask = null;
            }

            if(!AppStatus.isGuest) {
               this.account.saveAccount();
               this.account.loadAccountInfo();
            }

            Logger.info("ChangeAccount", "登录成功后开始获取用户信息.");
            FileNameUtil.startServerTest(this.account);
            AppStatus.loginSucceeded = true;
            this.account.startActivity(new Intent(this.account, MainActivity.class));
            // Mode 0 is MODE_PRIVATE; commit writes synchronously, so the value is on disk before
            // finish runs.
            SharedPreferences.Editor editor = this.account.getSharedPreferences("happy88Properties", 0).edit();
            editor.putInt("login_number", AppStatus.loginNumber);
            editor.commit();
            this.account.finish();
            break;
         case 1035:
            // Unlike the other branches this keeps retryTask, which the resend branch below tests
            // before scheduling.
            if(!AppStatus.testMode && this.account.retryTimer != null) {
               this.account.retryTimer.cancel();
               this.account.retryTimer = null;
            }

            // One retry with the stored credentials before reporting the failure
            if(this.account.loginType == 1) {
               // Reset first, so the retry happens only once: with loginType 1 the first failure
               // resends, and a second failure arrives with 0 and falls through to the toast.
               this.account.loginType = 0;
               // If the resend starts, a fresh retry task (a TimerTask runs on one timer only) is
               // scheduled every timerPeriod, 60000 ms by default. No toast is shown.
               if(this.account.socketClient.connectServer(this.account.serverHost, this.account.serverPort)) {
                  if(!AppStatus.testMode && this.account.retryTask != null) {
                     this.account.retryTask = new LoginRetryTask(this.account);
                     this.account.retryTimer = new Timer(true);
                     this.account.retryTimer.schedule(this.account.retryTask, AppStatus.timerPeriod, AppStatus.timerPeriod);
                  }
                  break;
               }
            }

            // Reached when no resend was started, so any remaining timer state is cleared before
            // the error is shown.
            if(this.account.retryTimer != null) {
               this.account.retryTimer.cancel();
               this.account.retryTimer = null;
               this.account.retryTask = null;
            }

            Toast.makeText(this.account, this.account.getString(2131230973), 0).show();
            break;
         // The guest-login code: a new ChatSession is always created, but the rest runs only when
         // the user is not already a guest.
         case 1184:
            Logger.info("ChangeAccount", "WM_GUEST_LOGIN");
            AppStatus.session = new ChatSession();
            if(!AppStatus.isGuest) {
               if(AppStatus.testMode) {
                  // In testMode a fixed account is used and no network call is made.
                  ChangeAccount.currentAccount = new Account("400000000", "TEST_PASSWORD_PLACEHOLDER", 400000000L);
               } else {
                  try {
                     ChangeAccount.currentAccount = ApiClient.getInstance().getGuestUser(this.account);
                  } catch (NetworkException e) {
                     Logger.info("ChangeAccount", "autoLogin 游客登录user获取出异常");
                     e.printStackTrace();
                     Toast.makeText(this.account, "游客号获取失败，请自行登录！", 0).show();
                     this.account.startActivity(new Intent(this.account, Login.class));
                     this.account.finish();
                     // Leaves the switch so neither the counter nor doLogin runs without a guest
                     // account.
                     break;
                  }
               }

               // Counter event 8 also reports the seconds since AppStatus.startTime and resets it
               // (see AppCounter).
               AppCounter.sendCount(8);
               AppStatus.isGuest = true;
               // isGuest is set before doLogin, so a later success message skips saveAccount and
               // loadAccountInfo.
               this.account.doLogin();
            }
            break;
         default:
            break;
         }
      } catch (Exception e) {
         // Errors while handling a message are ignored
      }
   }
}
