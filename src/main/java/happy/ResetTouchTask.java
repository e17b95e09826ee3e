/*
 * Timer task that ends the chat room's touch-held state five seconds after a release: it cancels
 * and clears the cleanup timer and task, then sets isPlaying to false.
 */
package happy;

import java.util.TimerTask;

class ResetTouchTask extends TimerTask {

    final TouchIdleListener owner;

    ResetTouchTask(final TouchIdleListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.owner.cleanupTimer != null) {
            owner.owner.cleanupTimer.cancel();
            owner.owner.cleanupTimer = null;
        }
        if (owner.owner.cleanupTask != null) {
            owner.owner.cleanupTask.cancel();
            owner.owner.cleanupTask = null;
        }
        owner.owner.isPlaying = false;
    }
}
