/*
 * On a grid item click, parses the item's string form as an int and passes it to insertEmoji. A
 * non-numeric item throws NumberFormatException.
 */
package happy;

import android.view.View;
import android.widget.AdapterView;

class SeatClickListener implements AdapterView.OnItemClickListener {
   final ChatRoom room;

   SeatClickListener(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void onItemClick(AdapterView parent, View view, int position, long id) {
      this.room.insertEmoji(Integer.parseInt(parent.getItemAtPosition(position).toString()));
   }
}
