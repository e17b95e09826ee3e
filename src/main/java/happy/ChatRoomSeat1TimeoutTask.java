/*
 * Runs three seconds after a second-seat tap and posts 0x4b8 to uiHandler2. It clears the shared
 * switchTimer so the next tap arms a new timer rather than cancelling.
 */
package happy;

import java.util.Timer;
import java.util.TimerTask;

class ChatRoomSeat1TimeoutTask extends TimerTask {

	
	final ChatRoomSeat1ClickListener clickListener;
	
	ChatRoomSeat1TimeoutTask(ChatRoomSeat1ClickListener host) {
		clickListener = host;
	}
	
	@Override
	public void run() {
		clickListener.chatRoom.uiHandler2.sendMessage(clickListener.chatRoom.uiHandler2.obtainMessage(0x4b8));
		Timer timer = clickListener.chatRoom.switchTimer;
		if(timer != null){
			timer.cancel();
		}
		clickListener.chatRoom.switchTimer = null;
	}
}
