/*
 * Releases the room and then finishes it. The finally block makes finish run after the early
 * return too, and also when release throws, which is only logged.
 */
package happy;

import android.content.DialogInterface;

class ExitSaveListener implements DialogInterface.OnClickListener {
   final ChatRoom room;

   ExitSaveListener(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      try {
         this.room.release();
         return;
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         this.room.finish();
      }

   }
}
