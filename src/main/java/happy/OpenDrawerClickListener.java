/*
 * Opens the right drawer with an animation and hides the hint layout (visibility 8 is GONE). It
 * does nothing if the drawer is null or already open.
 */
package happy;

import android.view.View;

class OpenDrawerClickListener implements View.OnClickListener {
   final ChatRoom room;

   OpenDrawerClickListener(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void onClick(View view) {
      if(this.room.rightDrawer != null && !this.room.rightDrawer.isOpened()) {
         this.room.rightDrawer.animateOpen();
         this.room.hintLayout.setVisibility(8);
      }

   }
}
