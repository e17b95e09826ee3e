/*
 * When the user-list drawer opens, hides the bottom bar, the @-name text, the avatar and the hint
 * bar, and shows the overlay. It then binds or refreshes the user list from the connection's
 * session.
 */
package happy;

import android.view.View;
import android.widget.SlidingDrawer;

import happy.view.SlideMenu;

class ChatRoomUserListDrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {


	final ChatRoom chatRoom;


	ChatRoomUserListDrawerOpenListener(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
	}

	@Override
	public void onDrawerOpened() {

		chatRoom.bottomLayout.setVisibility(View.GONE);
		chatRoom.atNameText.setVisibility(View.GONE);
		chatRoom.avatarImage.setVisibility(View.GONE);
		chatRoom.hintLayout.setVisibility(View.GONE);
		chatRoom.hideView.setVisibility(View.VISIBLE);
		// The adapter is built once, on the first open with a connection. Later opens call update
		// with the current user list and the trimmed filter text. With no connection, nothing is
		// bound or refreshed.
		if(chatRoom.slideMenu==null){
			if(chatRoom.connection!=null){
				chatRoom.slideMenu = new SlideMenu(chatRoom, new java.util.ArrayList(chatRoom.connection.room.voiceUserMap.values()));
				chatRoom.bulletList.setAdapter(chatRoom.slideMenu);
			}
		}else{
			if(chatRoom.connection!=null){
				chatRoom.slideMenu.update(new java.util.ArrayList(chatRoom.connection.room.voiceUserMap.values()),
						chatRoom.bulletInput2.getText().toString().trim());
			}
		}

	}
}
