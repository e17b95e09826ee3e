/*
 * Toggles the shared three-second switchTimer on each tap, with no chat-target step. A tap while
 * the timer runs cancels it and posts 0x4b8 at once. Otherwise it posts 0x4b7 and schedules a
 * ChatRoomHoldTimeoutTask on a new daemon Timer.
 */
package happy;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

class ChatRoomHoldClickListener implements View.OnClickListener {

	final ChatRoom chatRoom;
	
	ChatRoomHoldClickListener(ChatRoom chatRoom) {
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
			// Any earlier videoTask, possibly set by another listener, is cancelled so only one
			// timeout is pending.
			if(chatRoom.videoTask!=null){
				chatRoom.videoTask.cancel();
			}
			chatRoom.videoTask = new ChatRoomHoldTimeoutTask(this);

			chatRoom.switchTimer = new Timer(true);
			chatRoom.switchTimer.schedule(chatRoom.videoTask, 3000);
		}

	}

}
