/*
 * When the main sliding drawer opens, posts 0x47c to uiHandler, shows the overlay and anchor list,
 * disables sending and hides the hint bar. ChatRoomMainDrawerCloseListener restores these four
 * views when the drawer closes.
 */
package happy;

import android.view.View;
import android.widget.SlidingDrawer;

class ChatRoomMainDrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {
	
	final ChatRoom chatRoom;
	
	ChatRoomMainDrawerOpenListener(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
	}
    @Override
	public void onDrawerOpened() {
	     chatRoom.uiHandler.sendMessage(chatRoom.uiHandler.obtainMessage(0x47c));
         chatRoom.hideView.setVisibility(View.VISIBLE);
         chatRoom.anchorList.setVisibility(View.VISIBLE);
         chatRoom.sendButton.setEnabled(false);
         chatRoom.hintLayout.setVisibility(View.GONE);
	}
}
