/*
 * A dialog click handler with an empty body, for a button that needs no action of its own.
 */
package happy;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
   final ChatRoom room;

   NoOpClickListener(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
   }
}
