/*
 * Closes whichever of the room's left and right drawers is open, then shows the hint layout again
 * (visibility 0 is VISIBLE).
 */
package happy;

import android.view.View;

class CloseDrawersListener implements View.OnClickListener {
   final ChatRoom room;

   CloseDrawersListener(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void onClick(View view) {
      if(this.room.leftDrawer.isOpened()) {
         this.room.leftDrawer.close();
      }

      if(this.room.rightDrawer.isOpened()) {
         this.room.rightDrawer.close();
      }

      this.room.hintLayout.setVisibility(0);
   }
}
