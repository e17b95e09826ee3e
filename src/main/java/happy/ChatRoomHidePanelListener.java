/*
 * On click, hides the soft keyboard if it is active. It then hides the action panel and the bottom
 * layout, and on the "BickerChat" tab also the avatar image (visibility 8 is GONE).
 */
package happy;

import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ChatRoomHidePanelListener implements View.OnClickListener {
   final ChatRoom room;

   ChatRoomHidePanelListener(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void onClick(View view) {
      // The try keeps a failure here, such as getCurrentFocus returning null when no view has
      // focus, from stopping the panels below from being hidden; the error is only logged.
      try {
         if(this.room.inputManager.isActive()) {
            InputMethodManager inputManager = this.room.inputManager;
            IBinder windowToken = this.room.getCurrentFocus().getWindowToken();
            inputManager.hideSoftInputFromWindow(windowToken, 2);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.room.actionPanel.setVisibility(8);
      if(this.room.tabHost.getCurrentTabTag().equals("BickerChat")) {
         this.room.avatarImage.setVisibility(8);
      }

      this.room.bottomLayout.setVisibility(8);
   }
}
