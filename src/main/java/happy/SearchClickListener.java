/*
 * On click, hides the keyboard and shows a short toast if the search field bulletInput2 is empty.
 * It then filters the slide menu's user list by the trimmed field text.
 */
package happy;

import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import happy.view.SlideMenu;

class SearchClickListener implements View.OnClickListener {
   final ChatRoom room;

   SearchClickListener(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void onClick(View view) {
      if(this.room.inputManager != null && this.room.inputManager.isActive()) {
         InputMethodManager inputManager = this.room.inputManager;
         IBinder windowToken = this.room.getCurrentFocus().getWindowToken();
         inputManager.hideSoftInputFromWindow(windowToken, 2);
      }

      // The toast does not stop the filter: an empty field still calls filterUsers, with an empty
      // keyword.
      if(this.room.bulletInput2.getText().toString().equals("")) {
         Toast.makeText(this.room, "请输入呢称或IDX号", 0).show();
      }

      if(this.room.slideMenu != null) {
         SlideMenu menu = this.room.slideMenu;
         String keyword = this.room.bulletInput2.getText().toString().trim();
         menu.filterUsers(keyword);
      }

   }
}
