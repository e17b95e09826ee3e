/*
 * Timer task that drives login failover for the account screen. While the app is offline, it marks
 * the current server index as tried. It then walks ServerAddresses.servers in order, connecting on
 * port 7526 to each address not yet tried, stops at the first success and records that index in
 * AppStatus.loginNumber. When the tried addresses and indexes together reach the server count, it
 * sends 1032 and cancels its own timer. Once online, it cancels the timer and closes the loading
 * dialog.
 */
package happy;

import happy.application.AppStatus;
import happy.config.ServerAddresses;
import happy.util.Logger;

import java.util.TimerTask;

class LoginRetryTask extends TimerTask {

    final ChangeAccount account;

    LoginRetryTask(final ChangeAccount account) {
        super();
        this.account = account;
    }

    @Override
    public void run() {
        if (!((AppStatus) account.getApplicationContext()).isOnline()) {
            // Adds the index of the server last used for login, so the loop below skips it.
            account.pendingNodes.add(Integer.valueOf(AppStatus.loginNumber));
            for (int i = 0; i < ServerAddresses.servers.length; i++) {
                // pendingNodes holds indexes, while pendingList holds addresses.
                if (!AppStatus.pendingList.contains(ServerAddresses.servers[i]) && !account.pendingNodes.contains(i)) {
                    account.serverHost = ServerAddresses.servers[i];
                    account.serverPort = 7526;
                    if (account.connect()) {
                        AppStatus.loginNumber = i;
                        break;
                    } else {
                        // A failed address goes into the shared AppStatus.pendingList, so later
                        // runs skip it as well.
                        AppStatus.pendingList.add(account.serverHost);
                    }

                }
            }
            // 所有服务器都已尝试过：不是挂了就是没反应
            if (AppStatus.pendingList.size() >= ServerAddresses.servers.length
                    || AppStatus.pendingList.size() + account.pendingNodes.size() >= ServerAddresses.servers.length) {
                // Example: with 4 servers, 2 failed addresses plus 2 tried indexes sum to 4, which
                // is enough to give up.
                account.messageHandler.sendMessage(account.messageHandler.obtainMessage(1032));
                Logger.log("ChangeAccount", "m_Timer 所有服务器不是挂了就是没反应");
                if (account.retryTimer != null) {
                    account.retryTimer.cancel();
                    // cancel stops later runs of this task; the fields are nulled so later null
                    // checks see that no retry timer is set.
                    account.retryTask = null;
                    account.retryTimer = null;
                }
            } else {
                Logger.log("ChangeAccount", "m_Timer 切换服务器登录:" + AppStatus.loginNumber);

            }
        } else {
            Logger.log("ChangeAccount", "m_Timer 已经登录.");
            // Already online: stop retrying, then close the loading dialog if one is shown.
            if (account.retryTimer != null) {
                account.retryTimer.cancel();
                account.retryTask = null;
                account.retryTimer = null;
            }
            if (account.loadingDialog != null) {
                account.loadingDialog.dismiss();
            }
        }

    }
}
