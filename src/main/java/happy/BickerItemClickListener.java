/*
 * Handles a tap on a row of the static bickerAdapterThird list. It copies the tapped RoomInfo's
 * fields onto the fragment, closes any open chat room and makes that room AppStatus.currentRoom.
 * It then posts OpenBickerRunnable to the fragment's handler at once and SelectBickerRunnable 500
 * ms later.
 */
package happy;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import happy.application.AppStatus;
import happy.model.RoomInfo;

import java.util.List;

class BickerItemClickListener implements AdapterView.OnItemClickListener {
   final BickerFragment fragment;

   BickerItemClickListener(BickerFragment fragment) {
      super();
      this.fragment = fragment;
   }

   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      List items = BickerFragment.bickerAdapterThird.getItems();
      this.fragment.topId = ((RoomInfo)items.get(position)).topId;
      this.fragment.roomId = ((RoomInfo)items.get(position)).roomId;
      this.fragment.bickerName = ((RoomInfo)items.get(position)).bickerName;
      this.fragment.mainUidx = ((RoomInfo)items.get(position)).mainUserIdx;
      this.fragment.bickerUrl = ((RoomInfo)items.get(position)).bickerUrl;
      this.fragment.roomName = ((RoomInfo)items.get(position)).roomName;
      this.fragment.videoUrl = ((RoomInfo)items.get(position)).videoUrl;
      this.fragment.voiceUrl = ((RoomInfo)items.get(position)).voiceUrl;
      this.fragment.playNum = ((RoomInfo)items.get(position)).playNum;
      this.fragment.createTime = ((RoomInfo)items.get(position)).createTime;
      // Any open room is closed before currentRoom is replaced on the next step.
      if(AppStatus.chatRoom != null) {
         this.fragment.closeChatRoom();
      }

      AppStatus.currentRoom = (RoomInfo)items.get(position);
      this.fragment.handler.post(new OpenBickerRunnable(this));
      Handler handler = this.fragment.handler;
      SelectBickerRunnable selectTask = new SelectBickerRunnable(this, position);
      // The select task keeps the tapped position. It is posted on the same handler with a 500 ms
      // delay, so it runs after the open task.
      handler.postDelayed(selectTask, 500L);
   }
}
