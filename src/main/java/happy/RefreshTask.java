/*
 * A timer task that calls the room's refreshScroll on each run, on the timer's thread.
 */
package happy;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
   final ChatRoom room;

   RefreshTask(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void run() {
      this.room.refreshScroll();
   }
}
