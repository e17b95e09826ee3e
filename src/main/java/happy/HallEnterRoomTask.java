/*
 * Enters the room from the user's invitation. It leaves any open chat room and sends the
 * fragment's notification broadcast. It then builds AppStatus.currentRoom from the room id, host
 * and port in AppStatus.userProfile. Finally it dismisses the loading dialog, starts ChatRoom and
 * cancels the invite dialog.
 */
package happy;

import android.app.Activity;
import android.content.Intent;

import happy.application.AppStatus;
import happy.model.RoomInfo;

class HallEnterRoomTask implements Runnable {
   final HallEnterRoomDialogListener owner;

   HallEnterRoomTask(HallEnterRoomDialogListener owner) {
      super();
      this.owner = owner;
   }

   public void run() {
      if(AppStatus.chatRoom != null) {
         this.owner.fragment.exitRoom();
      }

      this.owner.fragment.sendNotificationBroadcast();
      Integer roomId = Integer.valueOf(AppStatus.userProfile.roomId);
      AppStatus.currentRoom = new RoomInfo(roomId, "邀请房间", AppStatus.userProfile.roomHost, String.valueOf(AppStatus.userProfile.roomPort));
      // The field is nulled after dismissal, so later checks see no dialog.
      if(this.owner.fragment.loadingDialog != null) {
         this.owner.fragment.loadingDialog.dismiss();
         this.owner.fragment.loadingDialog = null;
      }

      HallFragment hallFragment = this.owner.fragment;
      Activity activity = this.owner.fragment.getActivity();
      Intent intent = new Intent(activity, ChatRoom.class);
      hallFragment.startActivity(intent);
      this.owner.fragment.inviteDialog.cancel();
   }
}
