/*
 * Handles a tap on a gift grid item. Guests get a toast asking them to register and log in; other
 * users have the tapped GiftItem passed to onGiftItemClick. The bottom layout is hidden in both
 * cases.
 */
package happy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.model.GiftItem;

class UserListItemClickListener implements AdapterView.OnItemClickListener {
   final ChatRoom room;

   UserListItemClickListener(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void onItemClick(AdapterView parent, View view, int position, long id) {
      if(AppStatus.isGuest) {
         Toast.makeText(this.room, "请先注册登录，然后再进行操作", 0).show();
         this.room.bottomLayout.setVisibility(8);
      } else {
         // The adapter's item must be a GiftItem; otherwise this cast throws ClassCastException.
         GiftItem item = (GiftItem)parent.getItemAtPosition(position);
         this.room.onGiftItemClick(item);
         this.room.bottomLayout.setVisibility(8);
      }
   }
}
