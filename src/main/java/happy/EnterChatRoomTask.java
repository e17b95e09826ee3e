/*
 * Runnable posted by BickerItemClickListener3 after a room is chosen: it dismisses and clears the
 * fragment's loading dialog, then starts ChatRoom with the AppStatus.EXTRA_FROM extra set to 0.
 */
package happy;

import android.content.Intent;

import happy.application.AppStatus;

class EnterChatRoomTask implements Runnable {
   final BickerItemClickListener3 listener;

   EnterChatRoomTask(BickerItemClickListener3 listener) {
      this.listener = listener;
   }

   @Override
   public void run() {
      if(this.listener.fragment.loadingDialog != null) {
         this.listener.fragment.loadingDialog.dismiss();
         this.listener.fragment.loadingDialog = null;
      }

      Intent intent = new Intent();
      intent.setClass(this.listener.fragment.getActivity(), ChatRoom.class);
      intent.putExtra(AppStatus.EXTRA_FROM, 0);
      this.listener.fragment.startActivity(intent);
   }
}
