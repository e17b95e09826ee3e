/*
 * When the panel drawer closes, hides the overlay, shows the hint bar and tries to hide the soft
 * keyboard.
 */
package happy;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SlidingDrawer;

class ChatRoomPanelDrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {

	final ChatRoom chatRoom;
	
	ChatRoomPanelDrawerCloseListener(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
	}
	
    @Override
    public void onDrawerClosed() {
    			chatRoom.hideView.setVisibility(View.GONE);
    			chatRoom.hintLayout.setVisibility(View.VISIBLE);
    			// getCurrentFocus() may be null. The catch prints that failure so the drawer still
    			// finishes closing.
    			try {
    				if (chatRoom.inputManager.isActive()) {
    					chatRoom.inputManager.hideSoftInputFromWindow(chatRoom.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    }

}
