/*
 * A dialog button handler that starts the Regist activity from the chat room held by the recharge
 * click listener. It does not dismiss the dialog or finish the room.
 */
package happy;

import android.content.DialogInterface;
import android.content.Intent;

class RegistLauncherListener implements DialogInterface.OnClickListener {
   final ChatRoomRechargeClickListener prompt;

   RegistLauncherListener(ChatRoomRechargeClickListener prompt) {
      this.prompt = prompt;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      Intent intent = new Intent(this.prompt.chatRoom, Regist.class);
      this.prompt.chatRoom.startActivity(intent);
   }
}
