/*
 * Tracks whether the chat room view is being touched: a press sets isPlaying and cancels any
 * pending reset, and a release schedules a ResetTouchTask to clear it five seconds later.
 */
package happy;

import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;

class TouchIdleListener implements View.OnTouchListener {

    final ChatRoom owner;

    TouchIdleListener(final ChatRoom owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            owner.isPlaying = true;
            // Cancelling on press keeps a reset from an earlier release from clearing isPlaying
            // during a new touch.
            if (owner.cleanupTimer != null) {
                owner.cleanupTimer.cancel();
                owner.cleanupTimer = null;
            }
            if (owner.cleanupTask != null) {
                owner.cleanupTask.cancel();
                owner.cleanupTask = null;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // 松开5秒后重置触摸状态
            owner.cleanupTask = new ResetTouchTask(this);
            owner.cleanupTimer = new Timer();
            owner.cleanupTimer.schedule(owner.cleanupTask, 5000L);
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
