/*
 * A dialog click handler that takes no action when its button is pressed; the room reference is
 * only stored.
 */
package happy;

import android.content.DialogInterface;

class NoOpDismissListener implements DialogInterface.OnClickListener {
   final ChatRoom room;

   NoOpDismissListener(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
   }
}
