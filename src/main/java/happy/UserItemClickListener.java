/*
 * Turns a tap in the slide menu's user list into an @ target. It closes the right drawer, shows
 * the hint layout, and passes the tapped row's "username" and "userid" to setAtTarget.
 */
package happy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import happy.application.AppStatus;

import java.util.Map;

class UserItemClickListener implements AdapterView.OnItemClickListener {
   final ChatRoom room;

   UserItemClickListener(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void onItemClick(AdapterView parent, View view, int position, long id) {
      // A null or empty list ignores the tap. The position is assumed to index this same list.
      if(this.room.slideMenu.getUserList() != null && this.room.slideMenu.getUserList().size() != 0) {
         String userId = (String)((Map)this.room.slideMenu.getUserList().get(position)).get("userid");
         // The user's own id is AppStatus.appIndex as a string, compared with the row's string
         // userid. A match only shows a toast and changes nothing else.
         String ownId = new StringBuilder(String.valueOf(AppStatus.appIndex)).toString();
         if(userId.equals(ownId)) {
            Toast.makeText(this.room, "不能@自己!", 0).show();
         } else {
            this.room.rightDrawer.animateClose();
            this.room.hintLayout.setVisibility(0);
            String userName = (String)((Map)this.room.slideMenu.getUserList().get(position)).get("username");
            String targetId = (String)((Map)this.room.slideMenu.getUserList().get(position)).get("userid");
            this.room.setAtTarget(userName, targetId);
         }
      }

   }
}
