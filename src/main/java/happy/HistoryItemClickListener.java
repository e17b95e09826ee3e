/*
 * Opens a room tapped in the history list. Offline users get a not-logged-in toast. Tapping the
 * room already open reuses the live ChatRoom's intent. Any other tap closes open chat rooms, makes
 * the record AppStatus.currentRoom and starts ChatRoom with EXTRA_FROM set to 4.
 */
package happy;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.model.RoomInfo;

class HistoryItemClickListener implements AdapterView.OnItemClickListener {
   final HistoryActivity activity;

   HistoryItemClickListener(HistoryActivity activity) {
      super();
      this.activity = activity;
   }

   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if(!((AppStatus)this.activity.getApplicationContext()).isOnline()) {
         Toast.makeText(this.activity, "您还未登录...", 0).show();
      } else if(AppStatus.currentRoom != null && ((RoomInfo) HistoryActivity.historyAdapter.getRecords().get(position)).getId() == AppStatus.currentRoom.getId() && AppStatus.chatRoom != null) {
         Intent roomIntent = AppStatus.chatRoom.getIntent();
         this.activity.startActivity(roomIntent);
      } else {
         // Rooms are closed before currentRoom is replaced and the new ChatRoom is started.
         this.activity.closeChatRooms();
         Intent intent = new Intent();
         AppStatus app = (AppStatus)this.activity.getApplicationContext();
         AppStatus.currentRoom = (RoomInfo) HistoryActivity.historyAdapter.getRecords().get(position);
         Class target = ChatRoom.class;
         intent.setClass(this.activity, target);
         intent.putExtra(AppStatus.EXTRA_FROM, 4);
         this.activity.startActivity(intent);
      }

   }
}
