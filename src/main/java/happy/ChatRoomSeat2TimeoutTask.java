/*
 * Fires three seconds after a third-seat tap and posts 0x4b8 to uiHandler2. It clears the shared
 * switchTimer so the next tap starts a new timer instead of cancelling.
 */
package happy;

import java.util.Timer;
import java.util.TimerTask;

class ChatRoomSeat2TimeoutTask extends TimerTask {

	
	final ChatRoomSeat2ClickListener clickListener;
	
	ChatRoomSeat2TimeoutTask(ChatRoomSeat2ClickListener host) {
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
