/*
 * Handles taps on BickerFragment's second room list: it records the tapped room's code and, if the
 * user is online, either brings the running ChatRoom back or starts entering the new room.
 * Entering shows a loading dialog, closes any open chat room, stores the room in
 * AppStatus.currentRoom and posts an EnterChatRoomTask to the fragment's handler, which opens
 * ChatRoom.
 */
package happy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.model.RoomInfo;
import happy.net.RoomSocket;

import java.util.List;

class BickerItemClickListener3 implements AdapterView.OnItemClickListener {
   final BickerFragment fragment;

   BickerItemClickListener3(BickerFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onItemClick(AdapterView parent, View view, int position, long id) {
      List rooms = BickerFragment.bickerAdapterSecond.getRoomList();
      // The room code is stored before the online check, so it changes even when the tap only
      // shows the not-logged-in toast.
      this.fragment.selectedRoomCode = ((RoomInfo)rooms.get(position)).roomCode;
      if(!((AppStatus)this.fragment.getActivity().getApplicationContext()).isOnline()) {
         Toast.makeText(this.fragment.getActivity(), "您还未登录...", 0).show();
      } else {
         // Already inside this room: bring the running chat room back to the front
         if(AppStatus.currentRoom != null && ((RoomInfo)rooms.get(position)).getRoomId() == AppStatus.currentRoom.getRoomId() && AppStatus.chatRoom != null && RoomSocket.loginResult == 0) {
            this.fragment.startActivity(AppStatus.chatRoom.getIntent());
            // 8 is View.GONE; the container is hidden once the existing room is back in front.
            BickerFragment.bickerContainer.setVisibility(8);
            return;
         }

         this.fragment.showLoading("正在进入房间...");
         if(AppStatus.chatRoom != null) {
            this.fragment.closeChatRoom();
         }

         AppStatus.currentRoom = (RoomInfo)rooms.get(position);
         // Posting lets the loading dialog appear before ChatRoom starts; currentRoom is set just
         // before, since the task's intent carries no room.
         this.fragment.handler.post(new EnterChatRoomTask(this));
      }

   }
}
