/*
 * On click, shows the hint layout again and closes the right drawer with an animation.
 */
package happy;

import android.view.View;

class CloseRightDrawerListener implements View.OnClickListener {
   final ChatRoom room;

   CloseRightDrawerListener(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void onClick(View view) {
      this.room.hintLayout.setVisibility(0);
      this.room.rightDrawer.animateClose();
   }
}
