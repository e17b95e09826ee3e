/*
 * Handles a tap on the first seat. It toggles the three-second switchTimer and, in portrait mode
 * after AV setup, makes that seat's anchor the chat target. switchTimer and videoTask are fields
 * on ChatRoom shared with the other seat and control listeners. A tap here can therefore cancel a
 * timer that any of them started.
 */
package happy;

import android.content.res.Configuration;
import android.view.View;

import happy.model.UserInfo2;

import java.util.Timer;
import java.util.TimerTask;

//第一个麦位点击：启停3秒定时器，竖屏时将该主播设为聊天对象
class ChatRoomSpeakClickListener implements View.OnClickListener {
	
	final ChatRoom chatRoom;
	
	ChatRoomSpeakClickListener(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
	}
	
    @Override
	public void onClick(View v) {

		// A second tap within three seconds cancels the pending timeout and posts 0x4b8 right
		// away, the same message the timeout would post.
		Timer timer = chatRoom.switchTimer;
		if(timer != null){
			TimerTask task = chatRoom.videoTask;
			boolean pending = task == null || task.cancel();
			timer.cancel();
			chatRoom.switchTimer = null;
			if(pending){
				chatRoom.uiHandler2.sendMessage(chatRoom.uiHandler2.obtainMessage(0x4b8));
			}
		} else {
			chatRoom.uiHandler2.sendMessage(chatRoom.uiHandler2.obtainMessage(0x4b7));
			if (chatRoom.videoTask != null) {
				chatRoom.videoTask.cancel();
			}

			chatRoom.videoTask = new ChatRoomSpeakTimeoutTask(this);

			// A daemon Timer runs the task once after 3000 ms and does not keep the process alive.
			chatRoom.switchTimer = new Timer(true);
			chatRoom.switchTimer.schedule(chatRoom.videoTask, 3000);

		}
		UserInfo2 aid = null;
		if (aid != null || (chatRoom.connection.room.userMap != null && !chatRoom.connection.room.userMap.isEmpty())) {
			// The user map is keyed by the anchor id as a string. With no user map, aid stays null
			// and no chat target is chosen.
			aid = chatRoom.connection.room.userMap.get(String.valueOf(chatRoom.anchorIds[0]));
		}

		if
			( chatRoom.avInitialized && (chatRoom.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ) {
			// 竖屏下点击将该主播设为聊天对象
			if(aid != null && !"".equals(aid.getName())) {
				// Only a non-empty user name becomes the chat target.
				chatRoom.selectChatTarget(aid.getName());
			}
		}
	}

}
