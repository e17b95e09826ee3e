/*
 * Handles a tap on the third seat. It toggles the shared three-second switchTimer and, in portrait
 * mode after AV setup, makes anchorIds[2]'s user the chat target. The timer fields on ChatRoom are
 * shared with the other listeners, so a tap here also ends any timeout they started.
 */
package happy;

import android.content.res.Configuration;
import android.view.View;

import happy.model.UserInfo2;

import java.util.Timer;
import java.util.TimerTask;

/***
 * 第三个麦位点击：启停3秒定时器，竖屏时将该主播设为聊天对象
 */
class ChatRoomSeat2ClickListener implements View.OnClickListener {

	final ChatRoom chatRoom;
	
	ChatRoomSeat2ClickListener(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
	}
	
	@Override
	public void onClick(View v) {

		// Cancelling here posts 0x4b8 at once instead of waiting for the timeout. Arming posts
		// 0x4b7 and schedules a ChatRoomSeat2TimeoutTask 3000 ms out.
		Timer timer = chatRoom.switchTimer;
		if(timer != null){
			TimerTask task = chatRoom.videoTask;
			boolean pending = task == null || task.cancel();
			timer.cancel();
			chatRoom.switchTimer =null;
			if(pending){
				chatRoom.uiHandler2.sendMessage(chatRoom.uiHandler2.obtainMessage(0x4b8));
			}
		}else{
			chatRoom.uiHandler2.sendMessage(chatRoom.uiHandler2.obtainMessage(0x4b7));
			if(chatRoom.videoTask!=null){
				chatRoom.videoTask.cancel();
			}
			chatRoom.videoTask = new ChatRoomSeat2TimeoutTask(this);

			chatRoom.switchTimer = new Timer(true);
			chatRoom.switchTimer.schedule(chatRoom.videoTask, 3000);

		}

			UserInfo2 aid = null;
			if (aid != null || (chatRoom.connection.room.userMap != null && !chatRoom.connection.room.userMap.isEmpty())) {
				// The lookup uses the anchor id as a string key. Without a populated user map, aid
				// stays null and the target step is skipped.
				aid = chatRoom.connection.room.userMap.get(String.valueOf(chatRoom.anchorIds[2]));
			}

			if
					( chatRoom.avInitialized && (chatRoom.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ) {
			// 竖屏下点击将该主播设为聊天对象
			if(aid != null && !"".equals(aid.getName())) {
				chatRoom.selectChatTarget(aid.getName());
			}
		}
		}
}
