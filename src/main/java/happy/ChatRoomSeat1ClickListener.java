/*
 * Handles a tap on the second seat. It toggles the shared three-second switchTimer, then looks up
 * anchorIds[1] in the session user map. In portrait mode after AV setup, it makes that user's name
 * the chat target. switchTimer and videoTask are shared with the other seat and control listeners,
 * so this tap can cancel their pending timeout.
 */
package happy;

import android.content.res.Configuration;
import android.view.View;

import happy.model.UserInfo2;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 第二个麦位点击：启停3秒定时器，竖屏时将该主播设为聊天对象
 */
class ChatRoomSeat1ClickListener implements View.OnClickListener {

	final ChatRoom chatRoom;
	
	ChatRoomSeat1ClickListener(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
	}
	
    @Override
	public void onClick(View v) {
			{
				// A tap while a timer is pending cancels it and posts 0x4b8 immediately. Otherwise
				// it posts 0x4b7 and arms a one-shot daemon timer for 3000 ms.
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
					chatRoom.videoTask = new ChatRoomSeat1TimeoutTask(this);

					chatRoom.switchTimer = new Timer(true);
					chatRoom.switchTimer.schedule(chatRoom.videoTask, 3000);

				}
			}
			UserInfo2 aid = null;
			if (aid != null || (chatRoom.connection.room.userMap != null && !chatRoom.connection.room.userMap.isEmpty())) {
				// The anchor id is converted to a string to match the map's keys. An empty or null
				// map leaves aid null.
				aid = chatRoom.connection.room.userMap.get(String.valueOf(chatRoom.anchorIds[1]));
			}

			if
					( chatRoom.avInitialized && (chatRoom.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ) {
			// 竖屏下点击将该主播设为聊天对象
			if(aid != null && !"".equals(aid.getName())) {
				// Skipped when the name is empty, so a user without a name is never chosen.
				chatRoom.selectChatTarget(aid.getName());
			}
		}
	}
}
