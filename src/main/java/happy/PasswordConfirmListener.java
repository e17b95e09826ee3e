/*
 * Reads the password typed into the dialog and stores it in roomId2. It then either rejects the
 * password as too long or asks the room to go on entering.
 */
package happy;

import android.content.DialogInterface;
import android.os.IBinder;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

class PasswordConfirmListener implements DialogInterface.OnClickListener {
   final ChatRoom room;

   PasswordConfirmListener(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.room.roomId2 = this.room.passwordInput.getText().toString();
      // The length is counted in bytes of the platform default charset, not in characters, so
      // multi-byte characters use up the 20-byte limit faster. When the password is too long,
      // loginStep becomes 2 and message 1135, with arg1 set to 2 and an error text, goes to
      // uiHandler2.
      if(this.room.roomId2.getBytes().length > 20) {
         this.room.loginStep = 2;
         android.os.Handler handler = this.room.uiHandler2;
         Message message = handler.obtainMessage(1135, 2, 0, "房间密码长度太长");
         this.room.uiHandler2.sendMessage(message);
      } else {
         if(this.room.inputManager != null && this.room.inputManager.isActive()) {
            InputMethodManager inputManager = this.room.inputManager;
            IBinder windowToken = this.room.passwordInput.getWindowToken();
            inputManager.hideSoftInputFromWindow(windowToken, 2);
         }

         // When the password is accepted, the keyboard is hidden first and then message 1031 on
         // uiHandler carries the entry forward. The password itself reaches the room only through
         // roomId2.
         android.os.Handler uiHandler = this.room.uiHandler;
         Message enterMessage = uiHandler.obtainMessage(1031);
         this.room.uiHandler.sendMessage(enterMessage);
      }
   }
}
