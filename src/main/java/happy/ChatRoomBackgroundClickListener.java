/*
 * On any tap of its view, sets confirmButton's background to R.drawable.down. Nothing else
 * changes.
 */
package happy;

import android.view.View;

class ChatRoomBackgroundClickListener implements View.OnClickListener {

	final ChatRoom chatRoom;
	
	ChatRoomBackgroundClickListener(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
	}

	@Override
	public void onClick(View v) {
		chatRoom.confirmButton.setBackgroundResource(R.drawable.down);// 设置下拉图

	}

}
