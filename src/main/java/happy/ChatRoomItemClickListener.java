/*
 * Handles taps on hall search results. Offline users only get a toast. Tapping the room that is
 * already open resumes it, and any other room replaces the open one.
 */
package happy;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import happy.application.AppStatus;

class ChatRoomItemClickListener implements AdapterView.OnItemClickListener {
	final Search search;

	ChatRoomItemClickListener(Search activity) { search=activity; }
    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
    	AppStatus appStatus = (AppStatus) search.getApplicationContext();
		if (!appStatus.isOnline()) {
			Toast.makeText(search, "您还未登录...", Toast.LENGTH_SHORT).show();
		}
		else {
	        // A match needs a current room with the same id and a live chat room activity; if any
	        // part fails, the tap falls through to opening a fresh chat room.
	        if (AppStatus.currentRoom != null
	        		&& Search.searchRecordDialog.getItems().get(position).getRoomId() 
	        		== AppStatus.currentRoom.getRoomId() && AppStatus.chatRoom != null) {
        		search.startActivity(AppStatus.chatRoom.getIntent()); 
	        } else {
	        	// The old chat room is closed before currentRoom is reassigned. The chosen room
	        	// reaches ChatRoom only through AppStatus.currentRoom, and the intent carries just
	        	// EXTRA_FROM 5.
	        	search.closeChatRoom();
    			Intent intent = new Intent();
    			AppStatus appSta = (AppStatus) search.getApplicationContext();
    			AppStatus.currentRoom = Search.searchRecordDialog.getItems().get(position);
				intent.setClass(search, ChatRoom.class);
				intent.putExtra(AppStatus.EXTRA_FROM, 5);
				search.startActivity(intent);
	        }
		}
    }
}
