package happy;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * When the field becomes empty, clears isMuted and restores the full anchor list with no
 * selection.
 */
class ClearInputWatcher implements TextWatcher {
   private CharSequence lastText;
   final ChatRoom room;

   ClearInputWatcher(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void afterTextChanged(Editable editable) {
      // lastText is set in onTextChanged, which runs before afterTextChanged for the same edit.
      if(this.lastText.length() == 0) {
         this.room.isMuted = false;
         if(this.room.anchorItems != null) {
            ChatRoomUserListAdapter adapter = this.room.giftSender;
            CopyOnWriteArrayList items = this.room.anchorItems;
            adapter.setList(items);
            // -1 clears the highlighted row.
            this.room.giftSender.setSelectedPosition(-1);
            this.room.giftSender.notifyDataSetChanged();
         }
      }

   }

   @Override
   public void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence text, int start, int before, int count) {
      this.lastText = text;
   }
}
