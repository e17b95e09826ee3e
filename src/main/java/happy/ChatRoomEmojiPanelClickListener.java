/*
 * Opens or closes the emoji grid and its action panel together, based on whether the grid is
 * currently visible.
 */
package happy;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

//切换表情面板
class ChatRoomEmojiPanelClickListener implements View.OnClickListener {

	final ChatRoom chatRoom;
	
	ChatRoomEmojiPanelClickListener(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
	}
	
	@Override
	public void onClick(View v) {
		if (chatRoom.emojiGrid.getVisibility() == View.VISIBLE) {
			chatRoom.emojiGrid.setVisibility(View.GONE);
			chatRoom.actionPanel.setVisibility(View.GONE);
		} else {
			chatRoom.actionPanel.setVisibility(View.VISIBLE);
			chatRoom.emojiGrid.setVisibility(View.VISIBLE);
			{
				// The soft keyboard is hidden before the grid is shown so both do not appear at
				// once. A null focus view is caught and printed.
				try {
					if (chatRoom.inputManager.isActive()) {
						chatRoom.inputManager.hideSoftInputFromWindow(
								chatRoom.getCurrentFocus()
										.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Called only on the opening path, after the views are made visible.
			chatRoom.showEmojiGrid();
		}
	}

}
