/*
 * When the dialog is confirmed, hides the soft keyboard using the password input's window token.
 * It then calls release on the room and finishes the activity, in that order.
 */
package happy;

import android.content.DialogInterface;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

class ExitConfirmListener implements DialogInterface.OnClickListener {
   final ChatRoom room;

   ExitConfirmListener(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      InputMethodManager inputManager = this.room.inputManager;
      IBinder windowToken = this.room.passwordInput.getWindowToken();
      inputManager.hideSoftInputFromWindow(windowToken, 0);
      this.room.release();
      this.room.finish();
   }
}
