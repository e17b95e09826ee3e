/*
 * Starts the Login activity with the extra "com_from" set to 4. It then leaves the room through
 * exitRoom(false), so the login screen is launched before the room is torn down.
 */
package happy;

import android.content.DialogInterface;
import android.content.Intent;

class LoginRedirectListener implements DialogInterface.OnClickListener {
   final ChatRoom room;

   LoginRedirectListener(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      Intent intent = new Intent();
      intent.setClass(this.room, Login.class);
      intent.putExtra("com_from", 4);
      this.room.startActivity(intent);
      this.room.exitRoom(false);
   }
}
