/*
 * A timer task that runs while a login is pending. If the application reports being online, it
 * stops the timer and closes the loading dialog. Otherwise it marks the current server index as
 * tried and selects the first untried server that is reachable. Once every server is ruled out, it
 * posts 1032 to the login handler and stops the timer.
 */
package happy;

import happy.application.AppStatus;
import happy.config.ServerAddresses;
import happy.util.Logger;

import java.util.TimerTask;

class LoginServerSwitchTask extends TimerTask {
    final Login owner;

    LoginServerSwitchTask(Login login) {
        owner = login;
    }

    public void run() {
        if (((AppStatus) owner.getApplicationContext()).isOnline()) {
            Logger.log("Login", "m_Timer 已经登录.");
            if (owner.pollTimer != null) {
                owner.pollTimer.cancel();
                owner.pollTimer = null;
            }
            owner.pollTask = null;
            if (owner.loadingDialog != null) {
                owner.loadingDialog.dismiss();
            }
        } else {
            // pendingServers holds tried indices and AppStatus.pendingList holds unreachable
            // hosts; a server found in either list is skipped.
            owner.pendingServers.add(AppStatus.loginNumber);
            for (int i = 0; i < ServerAddresses.servers.length; i++) {
                if (!(AppStatus.pendingList.contains(ServerAddresses.servers[i]) || owner
                        .pendingServers.contains(i))) {
                    // Host and port are set on Login before the check, so a reachable server stays
                    // selected for the next login attempt.
                    owner.serverHost = ServerAddresses.servers[i];
                    owner.serverPort = 7526;
                    if (owner.isServerReachable()) {
                        AppStatus.loginNumber = i;
                        break;
                    }
                    AppStatus.pendingList.add(owner.serverHost);
                }
            }
            // For example, with 3 servers, one index tried and two hosts unreachable, 2 + 1 ≥ 3,
            // so the attempt gives up.
            if (AppStatus.pendingList.size() >= ServerAddresses.servers.length || AppStatus
                    .pendingList.size() + owner.pendingServers.size() >=
                    ServerAddresses.servers.length) {
                owner.loginHandler.sendMessage(owner.loginHandler.obtainMessage
                        (1032));
                Logger.log("Login", "m_Timer 所有服务器不是挂了就是没反应");
                if (owner.pollTimer != null) {
                    owner.pollTimer.cancel();
                    owner.pollTask = null;
                    owner.pollTimer = null;
                }
            } else {
                Logger.log("Login", "m_Timer 切换服务器登录:" + AppStatus.loginNumber);
            }
        }
    }
}
