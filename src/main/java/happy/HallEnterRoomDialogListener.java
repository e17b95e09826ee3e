/*
 * Dialog button handler that shows a loading dialog with an entering-room message, then posts
 * HallEnterRoomTask to the fragment's handler.
 */
package happy;

import android.content.DialogInterface;

class HallEnterRoomDialogListener implements DialogInterface.OnClickListener {
   final HallFragment fragment;

   HallEnterRoomDialogListener(HallFragment fragment) {
      super();
      this.fragment = fragment;
   }

   public void onClick(DialogInterface dialog, int which) {
      this.fragment.showLoading("正在进入房间...");
      this.fragment.handler.post(new HallEnterRoomTask(this));
   }
}
