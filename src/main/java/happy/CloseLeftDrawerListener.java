/*
 * On click, shows the hint layout again and closes the room's left drawer.
 */
package happy;

import android.view.View;

class CloseLeftDrawerListener implements View.OnClickListener {
   final ChatRoom room;

   CloseLeftDrawerListener(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void onClick(View view) {
      this.room.hintLayout.setVisibility(0);
      this.room.leftDrawer.close();
   }
}
