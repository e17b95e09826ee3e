package happy;

import happy.net.OfflineSocket;

import java.util.TimerTask;

class HeartbeatTask extends TimerTask {

    final HeartbeatStarter owner;
    /** Set instead of owner for MainActivity's 10 s heartbeat to the offline server. */
    final MainActivity main;

    HeartbeatTask(final HeartbeatStarter owner) {
        super();
        this.owner = owner;
        this.main = null;
    }

    HeartbeatTask(final MainActivity main) {
        super();
        this.owner = null;
        this.main = main;
    }

    @Override
    public void run() {
        // MainActivity: keeps the link alive; once the link has closed, up to three reconnects.
        if (main != null) {
            OfflineSocket link = MainActivity.offlineConnection;
            if (link != null) {
                link.sendHeartbeat();
            } else if (main.attemptCount < 3) {
                main.reconnect(++main.attemptCount);
            }
            return;
        }
        // ChatOffline: only posts the session key as message 1228 (the presence check); handling
        // happens on the handler's thread.
        owner.owner.uiHandler.sendMessage(owner.owner.uiHandler.obtainMessage(1228, 0, 0,
                owner.owner.sessionKey));
    }
}
