/*
 * Hides the right anchor panel and clears ChatRoom.cancelRecord, the flag DelayedShowRunnable
 * checks before it shows the overlay.
 */
package happy;

class HideHintRunnable implements Runnable {
    final ChatRoom room;

    HideHintRunnable(ChatRoom chatApp){room = chatApp;}

    @Override
    public void run() {
        this.room.anchorPanelRight.setVisibility(8);
        this.room.cancelRecord = false;
    }
}
