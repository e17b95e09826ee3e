/*
 * Toggles the three-second switchTimer shared with the seat listeners. A tap while it runs cancels
 * it and posts 0x4b8 at once. Otherwise it posts 0x4b7, cancels any leftover videoTask and
 * schedules a ChatRoomTalkTimeoutTask after 3000 ms.
 */
package happy;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/***
 * 点击时启停3秒定时器
 */
class ChatRoomTalkClickListener implements View.OnClickListener {

	final ChatRoom chatRoom;
	
	ChatRoomTalkClickListener(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
	}
	
	@Override
	public void onClick(View v) {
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
			chatRoom.videoTask = new ChatRoomTalkTimeoutTask(this);

			chatRoom.switchTimer = new Timer(true);
			chatRoom.switchTimer.schedule(chatRoom.videoTask, 3000);

		}
	}

}
