/*
 * Closes the owning chat room when a dialog sees the back key (key code 4 in Android). It returns
 * false, so the key event is not consumed.
 */
package happy;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
   final ChatRoom room;

   BackKeyListener(ChatRoom room) {
      this.room = room;
   }

   @Override
   public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      if(keyCode == 4) {
         this.room.finish();
      }

      return false;
   }
}
