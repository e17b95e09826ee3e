/*
 * Posted task that swaps the left anchor panel for the overlay frame, unless ChatRoom.cancelRecord
 * is set when it runs.
 */
package happy;

import android.view.View;

class DelayedShowRunnable implements Runnable {
    final ChatRoom room;

    DelayedShowRunnable(ChatRoom chatroom){ room = chatroom; }

    @Override
    public void run() {
        if (!this.room.cancelRecord) {
            this.room.anchorPanelLeft.setVisibility(View.GONE);
            this.room.overlayFrame.setVisibility(View.VISIBLE);
        }
    }
}
