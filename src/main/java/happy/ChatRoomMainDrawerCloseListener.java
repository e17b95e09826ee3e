/*
 * When the main drawer closes, it refreshes the online count on closeButton while speaking and
 * sets the hint bar according to the current tab. It hides the overlay and anchor list and
 * re-enables sending, undoing ChatRoomMainDrawerOpenListener. Finally it tries to hide the soft
 * keyboard.
 */
package happy;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SlidingDrawer;

import happy.util.Logger;

class ChatRoomMainDrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {

	
	final ChatRoom chatRoom;
	
	ChatRoomMainDrawerCloseListener(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
	}
	

    @Override
	public void onDrawerClosed() {
	    // userMap is read while holding connection.syncLock, and the count is updated only while
	    // isSpeaking is set.
	    synchronized (chatRoom.connection.lock) {
		    if(chatRoom.isSpeaking && chatRoom.connection.room.userMap != null){
			Logger.log("ChatRoom", "onlineButton set.");
			chatRoom.closeButton.setText(chatRoom.connection.room.userMap.size() + "");
		    
		    }
	    }
	    // The hint bar stays visible only for tabs other than "MsgChat" and "GiftChat". A null
	    // current tag would throw here.
	    if (!(chatRoom.tabHost.getCurrentTabTag ().equals ( "MsgChat" ))) {
				if (chatRoom.tabHost.getCurrentTabTag ().equals ( "GiftChat" )) {
					chatRoom.hintLayout.setVisibility(View.GONE);
				} else {
					chatRoom.hintLayout.setVisibility(View.VISIBLE);
				}

			}else{
			chatRoom.hintLayout.setVisibility(View.GONE);
		}

         chatRoom.hideView.setVisibility(View.GONE);
         chatRoom.anchorList.setVisibility(View.GONE);
         chatRoom.sendButton.setEnabled(true);
         // getCurrentFocus() can return null when nothing has focus. The catch prints that failure
         // so closing still finishes.
         try 
		{
			if (chatRoom.inputManager.isActive()) 
			{
				chatRoom.inputManager.hideSoftInputFromWindow(chatRoom.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	
	}
}
