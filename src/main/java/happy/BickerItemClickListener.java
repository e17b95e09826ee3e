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

   /**
    * Copies the clicked room's fields into the fragment. position indexes the static
    * bickerAdapterThird list and must be in range.
    */
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      List items = BickerFragment.bickerAdapterThird.getItems();
      this.fragment.unusedX = ((RoomInfo)items.get(position)).roomId;
      this.fragment.unusedY = ((RoomInfo)items.get(position)).userId;
      this.fragment.stringA = ((RoomInfo)items.get(position)).title;
      this.fragment.stringD = ((RoomInfo)items.get(position)).nickName;
      this.fragment.stringB = ((RoomInfo)items.get(position)).serverIp;
      this.fragment.stringC = ((RoomInfo)items.get(position)).imageUrl;
      this.fragment.stringE = ((RoomInfo)items.get(position)).videoUrl;
      this.fragment.stringF = ((RoomInfo)items.get(position)).voiceUrl;
      this.fragment.unusedZ = ((RoomInfo)items.get(position)).isLive;
      this.fragment.stringG = ((RoomInfo)items.get(position)).level;
      // Any open chat room is closed before currentRoom is replaced.
      if(AppStatus.chatRoom != null) {
         this.fragment.closeChatRoom();
      }

      AppStatus.currentRoom = (RoomInfo)items.get(position);
      // The open task is posted first, and the selection task runs 500 ms later with the same
      // position.
      this.fragment.handler.post(new OpenBickerRunnable(this));
      Handler handler = this.fragment.handler;
      SelectBickerRunnable selectTask = new SelectBickerRunnable(this, position);
      handler.postDelayed(selectTask, 500L);
   }
}
