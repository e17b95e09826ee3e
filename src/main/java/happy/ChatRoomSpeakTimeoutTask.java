/*
 * Runs on the timer thread three seconds after a first-seat tap and posts 0x4b8 to uiHandler2. It
 * then clears the shared switchTimer, so the next tap starts a new timer instead of cancelling
 * one.
 */
package happy;

import java.util.Timer;
import java.util.TimerTask;

class ChatRoomSpeakTimeoutTask extends TimerTask {
	final ChatRoomSpeakClickListener clickListener;
	
	ChatRoomSpeakTimeoutTask(ChatRoomSpeakClickListener host) {
		clickListener = host;
	}

	@Override
	public void run() {
		clickListener.chatRoom.uiHandler2.sendMessage(clickListener.chatRoom.uiHandler2.obtainMessage(0x4b8));

		Timer timer = clickListener.chatRoom.switchTimer;
		if (timer != null) {
			timer.cancel();
		}
		clickListener.chatRoom.switchTimer = null;
	}
}
