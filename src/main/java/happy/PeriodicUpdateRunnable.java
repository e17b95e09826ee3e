/*
 * Passes the recorder's volume to updateRecordLevel, then posts room.delayedStartTask on
 * mainHandler 300 ms later.
 */
package happy;

class PeriodicUpdateRunnable implements Runnable {
    final ChatRoom room;

    PeriodicUpdateRunnable(ChatRoom chatroom){ room = chatroom; }

    @Override
    public void run() {
        int volume = this.room.recorder.getVolume();
        // Negative volumes are skipped, but the repost below still happens; this method has no
        // stop condition.
        if (volume >= 0) {
            this.room.updateRecordLevel(volume);
        }
        this.room.mainHandler.postDelayed(this.room.delayedStartTask, 300);
    }
}
