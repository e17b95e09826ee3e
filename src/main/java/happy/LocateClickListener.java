package happy;

import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

import happy.util.Logger;

class LocateClickListener implements View.OnClickListener {
   final ChatRoom room;

   LocateClickListener(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void onClick(View view) {
      if(this.room.isSpeaking) {
         ChatRoom chatRoom = this.room;
         IConnSubFromServer audioPort = this.room.audioPort;
         CopyOnWriteArrayList items = (CopyOnWriteArrayList) this.room.giftSender.getList();
         // A negative position means the user's own entry is not in the current list, and nothing
         // changes.
         int position = chatRoom.findSelfPosition(audioPort, items);
         String logMessage = "我在哪儿：" + position;
         Logger.info("ChatRoom", logMessage);
         if(position >= 0) {
            // Invalidate, select, then notify so the rows redraw with the new highlight;
            // setSelection scrolls to it.
            this.room.giftSender.notifyDataSetInvalidated();
            this.room.giftSender.setSelectedPosition(position);
            this.room.giftSender.notifyDataSetChanged();
            this.room.anchorList.setSelection(position);
         }
      }

   }
}
