/*
 * Finishes entering a room chosen in the hall list. It dismisses and clears the loading dialog,
 * then starts ChatRoom with AppStatus.EXTRA_FROM set to 1; the history list uses 4 for the same
 * extra.
 */
package happy;

import android.content.Intent;

import happy.application.AppStatus;

class HallRoomEnterTask implements Runnable {
   final HallRoomItemClickListener owner;

   HallRoomEnterTask(HallRoomItemClickListener owner) {
      super();
      this.owner = owner;
   }

   public void run() {
      if(this.owner.fragment.loadingDialog != null) {
         this.owner.fragment.loadingDialog.dismiss();
         this.owner.fragment.loadingDialog = null;
      }

      Intent intent = new Intent();
      Class target = ChatRoom.class;
      intent.setClass(this.owner.fragment.getActivity(), target);
      intent.putExtra(AppStatus.EXTRA_FROM, 1);
      this.owner.fragment.startActivity(intent);
   }
}
