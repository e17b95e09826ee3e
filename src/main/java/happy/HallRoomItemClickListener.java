/*
 * Opens a room tapped in the hall channel list in one of three ways. Offline users get a
 * not-logged-in toast. Tapping the room already open, after a successful login, reuses the live
 * ChatRoom's intent. Any other tap shows a loading dialog, leaves any open room, stores the tapped
 * RoomInfo as AppStatus.currentRoom and posts HallRoomEnterTask.
 */
package happy;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.model.RoomInfo;
import happy.net.RoomSocket;

class HallRoomItemClickListener implements AdapterView.OnItemClickListener {
   final HallFragment fragment;

   HallRoomItemClickListener(HallFragment fragment) {
      super();
      this.fragment = fragment;
   }

   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if(!((AppStatus)this.fragment.getActivity().getApplicationContext()).isOnline()) {
         Toast.makeText(this.fragment.getActivity(), "您还未登录...", 0).show();
      } else if(AppStatus.currentRoom != null && ((RoomInfo) HallFragment.channelAdapter.getItems().get(position)).getId() == AppStatus.currentRoom.getId() && AppStatus.chatRoom != null && RoomSocket.loginResult == 0) {
         Intent roomIntent = AppStatus.chatRoom.getIntent();
         this.fragment.startActivity(roomIntent);
         HallFragment.bottomBar.setVisibility(8);
      } else {
         // The loading dialog shown here is dismissed later by HallRoomEnterTask.
         this.fragment.showLoading("正在进入房间...");
         if(AppStatus.chatRoom != null) {
            this.fragment.exitRoom();
         }

         AppStatus.currentRoom = (RoomInfo) HallFragment.channelAdapter.getItems().get(position);
         this.fragment.handler.post(new HallRoomEnterTask(this));
      }

   }
}
