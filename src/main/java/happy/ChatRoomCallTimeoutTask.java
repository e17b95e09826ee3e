/*
 * Runs three seconds after a call-button tap and posts 0x4b8 to uiHandler2. It cancels and clears
 * the shared switchTimer so every listener sees the timer as idle.
 */
package happy;

import java.util.Timer;
import java.util.TimerTask;

class ChatRoomCallTimeoutTask extends TimerTask {

	
	final ChatRoomCallClickListener clickListener;
	
	ChatRoomCallTimeoutTask(ChatRoomCallClickListener host) {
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
