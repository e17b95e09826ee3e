/*
 * Restyles the chat tabs on a tab switch. The selected tab among "MsgChat", "GiftChat" and
 * "BickerChat" gets black title text and the others white. The branch taken also sets which of the
 * satellite menu, hint bar, toolbar and bottom layout are shown. The three checks are separate
 * ifs, so each switch runs one selected branch and two unselected ones, and later checks can
 * override earlier visibility.
 */
package happy;

import android.graphics.Color;
import android.view.View;
import android.widget.TabHost;

class ChatRoomTabChangeListener implements TabHost.OnTabChangeListener {

	final ChatRoom chatRoom;
	
	ChatRoomTabChangeListener(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
	}
	

	@Override
	public void onTabChanged(String tabId) {
		if (tabId.equals("MsgChat")) {
			chatRoom.chatTitle.setTextColor(Color.BLACK);
			chatRoom.satelliteMenu.setVisibility(View.VISIBLE);
			chatRoom.hintLayout.setVisibility(View.GONE);
			chatRoom.toolbarLayout.setVisibility(View.GONE); 

		} else {
			chatRoom.chatTitle.setTextColor(Color.WHITE);

		}
		if (tabId.equals("GiftChat")) {
			chatRoom.giftTabText.setTextColor(Color.BLACK);
			chatRoom.satelliteMenu.setVisibility(View.VISIBLE);
			chatRoom.hintLayout.setVisibility(View.GONE);
			chatRoom.toolbarLayout.setVisibility(View.GONE);
			// The close icon is shown only when the gift input is blank after trimming. This
			// method never hides it.
			if (chatRoom.giftInput.getEditableText().toString().trim().equals("")) {
				chatRoom.closeIcon.setVisibility(View.VISIBLE);
			} 
		} else {
			chatRoom.giftTabText.setTextColor(Color.WHITE);
		}
		if (tabId.equals("BickerChat")) {
			// A type-2 room outside fullscreen shows the hint bar with the emotion and heart
			// images. Any other room hides the hint bar.
			if (chatRoom.connection.room.roomType == 2
					&& !chatRoom.isFullscreen) {
				chatRoom.hintLayout.setVisibility(View.VISIBLE);
				chatRoom.emotionImage.setVisibility(View.VISIBLE);
				chatRoom.heartImage.setVisibility(View.VISIBLE);
			} else {
				if (chatRoom.hintLayout.getVisibility() == View.VISIBLE) {
					chatRoom.hintLayout.setVisibility(View.GONE);
				}

			}
			chatRoom.bickerTabText.setTextColor(Color.BLACK);
			if (chatRoom.satelliteMenu.getVisibility() == View.VISIBLE) {
				chatRoom.satelliteMenu.setVisibility(View.GONE);
			}
			// Both branches hide bottomLayout, so any tab change leaves it gone.
			if (chatRoom.bottomLayout.getVisibility() == View.VISIBLE)
				chatRoom.bottomLayout.setVisibility(View.GONE);
		} else {
			chatRoom.bickerTabText.setTextColor(Color.WHITE);
			if (chatRoom.bottomLayout.getVisibility() == View.VISIBLE)
				chatRoom.bottomLayout.setVisibility(View.GONE);
		}
	}

}
