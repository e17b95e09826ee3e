/*
 * A dialog button handler that just dismisses the dialog it was clicked in, whichever button was
 * pressed.
 */
package happy;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
   final ChatRoomRechargeClickListener prompt;

   DismissDialogListener(ChatRoomRechargeClickListener prompt) {
      this.prompt = prompt;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
