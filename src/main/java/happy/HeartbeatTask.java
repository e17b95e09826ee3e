package happy;

import java.util.TimerTask;

class HeartbeatTask extends TimerTask {

    final HeartbeatStarter owner;

    HeartbeatTask(final HeartbeatStarter owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        // Only posts heartbeatData as message 1228; handling happens on the handler's thread.
        owner.owner.handler.sendMessage(owner.owner.handler.obtainMessage(1228, 0, 0,
                owner.owner.heartbeatData));
    }
}
