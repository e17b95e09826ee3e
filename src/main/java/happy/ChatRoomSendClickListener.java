/*
 * On tap, tidies the input area (keyboard, bottom bar, emoji panel), then sends according to the
 * label in hintText. "您正在对" sends a chat, "发送临时公告" a notice and "发送喇叭消息： 5000币一条" a shout. Any
 * other label sends nothing.
 */
package happy;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

//发送文字
class ChatRoomSendClickListener implements View.OnClickListener {

	final ChatRoom chatRoom;
	
	ChatRoomSendClickListener(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
	}
	
	@Override
	public void onClick(View v) {
		// UI cleanup failures, such as a null focus view, are printed and do not stop the send
		// step.
		try {
			if (chatRoom.inputManager.isActive()) {
				chatRoom.inputManager.hideSoftInputFromWindow(
						chatRoom.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			if (chatRoom.bottomLayout.getVisibility() == View.VISIBLE) {
				chatRoom.bottomLayout.setVisibility(View.GONE);
			}
			if (chatRoom.emojiGrid.getVisibility() == View.VISIBLE) {
				chatRoom.emojiGrid.setVisibility(View.GONE);
				chatRoom.actionPanel.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When isLinkUp is false, a network-disconnected toast is shown and nothing is sent.
		if (chatRoom.isLinkUp == false) {
			Toast.makeText(chatRoom, "网络断开，请稍候！", Toast.LENGTH_LONG).show();
		} else {
			String buttonText = chatRoom.hintText.getText().toString();
			if (buttonText.equals("您正在对")) {

				// Accounts below level 11 that send within pollIntervalMs of firstTickTime are
				// moved to the "privateChat" tab and get a system message instead of sending.
				// Example: with a 5000 ms interval and 3000 ms elapsed, a level-10 account is held
				// back and a level-11 account sends.
				if ((System.currentTimeMillis() - chatRoom.firstTickTime) < chatRoom.pollIntervalMs
						&& chatRoom.connection.self.getLevel() < 11) {
					chatRoom.tabHost.setCurrentTabByTag("privateChat");
					chatRoom.showSystemMessage(
							true,
							"游客发言必须间隔5秒，需要升级vip才能无限制发言哦！");

				} else {
					chatRoom.sendChat();
				}
			} else if (buttonText.equals("发送临时公告")) {
				chatRoom.sendNotice();
			} else if (buttonText.equals("发送喇叭消息： 5000币一条")) {
				chatRoom.sendShout();
			}
		}
	}

}
