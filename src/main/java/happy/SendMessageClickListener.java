/*
 * While the user is speaking, searches the anchors by the text in searchInput. It hides the
 * keyboard, then either shows the matches or restores the full list in the shared adapter, and
 * clears the selection in both cases.
 */
package happy;

import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.concurrent.CopyOnWriteArrayList;

class SendMessageClickListener implements View.OnClickListener {
   final ChatRoom room;

   SendMessageClickListener(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void onClick(View view) {
      if(this.room.isSpeaking) {
         if(this.room.inputManager != null && this.room.inputManager.isActive()) {
            InputMethodManager inputManager = this.room.inputManager;
            IBinder windowToken = this.room.getCurrentFocus().getWindowToken();
            inputManager.hideSoftInputFromWindow(windowToken, 2);
         }

         // The empty-input toast does not return early; an empty string restores the full anchor list below.
         if(this.room.searchInput.getText().toString().equals("")) {
            Toast.makeText(this.room, "请输入呢称或IDX号", 0).show();
         }

         // A non-blank query goes to searchAnchors, and the adapter then shows room.searchResults
         // as it stands after that call. Input that is only whitespace takes the else branch, just
         // like empty input.
         if(this.room.searchInput.getText().toString().trim().length() > 0) {
            this.room.searchAnchors(this.room.searchInput.getText().toString().trim());
            ChatRoomUserListAdapter resultAdapter = this.room.giftSender;
            java.util.List results = this.room.searchResults;
            resultAdapter.setList(results);
            // Setting the position to -1 leaves no row highlighted, because row indexes from the
            // previous list would not match the new one.
            this.room.giftSender.setSelectedPosition(-1);
            this.room.giftSender.notifyDataSetChanged();
         } else {
            // The restore path also clears isMuted, the same reset the clear-input watcher makes
            // when its field empties.
            this.room.isMuted = false;
            ChatRoomUserListAdapter adapter = this.room.giftSender;
            java.util.List items = this.room.anchorItems;
            adapter.setList(items);
            this.room.giftSender.setSelectedPosition(-1);
            this.room.giftSender.notifyDataSetChanged();
         }
      }

   }
}
