/*
 * Opens the room behind a clicked favourite. Users who are not online get a toast and nothing
 * more. If the clicked record's room id equals AppStatus.currentRoom's and a chat room exists,
 * that chat room's own intent is started again. Otherwise the current chat room is closed, the
 * clicked record becomes AppStatus.currentRoom, and ChatRoom is started with EXTRA_FROM set to 3.
 */
package happy;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.model.RoomInfo;

class FavoriteItemClickListener implements AdapterView.OnItemClickListener {
    final FavoriteActivity activity;

    FavoriteItemClickListener(FavoriteActivity favoriteactivity) {
        super();
        activity = favoriteactivity;
    }

    public void onItemClick(AdapterView adapterview, View view, int position, long id) {
        if (!((AppStatus) activity.getApplicationContext()).isOnline()) {
            Toast.makeText(activity, "您还未登录...", Toast.LENGTH_SHORT).show();
            return;
        } else if (AppStatus.currentRoom != null
                && ((RoomInfo) FavoriteActivity.favoriteAdapter.getRecords().get(position)).getRoomId() == AppStatus.currentRoom.getRoomId()
                && AppStatus.chatRoom != null) {
            activity.startActivity(AppStatus.chatRoom.getIntent());
        } else {
            ((FavoriteActivity) activity).closeChatRoom();
            Intent intent = new Intent();
            AppStatus app = ((AppStatus) activity.getApplicationContext());
            AppStatus.currentRoom = (RoomInfo) FavoriteActivity.favoriteAdapter
                    .getRecords().get(position);

            intent.setClass(activity, ChatRoom.class);
            intent.putExtra(AppStatus.EXTRA_FROM, 3);
            activity.startActivity(intent);
        }
    }
}
