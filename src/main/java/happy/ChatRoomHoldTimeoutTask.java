/*
 * Fires three seconds after a hold-button tap and posts 0x4b8 to uiHandler2. It then cancels and
 * clears the shared switchTimer, so the next tap of any listener starts a new timer.
 */
package happy;

import java.util.Timer;
import java.util.TimerTask;

class ChatRoomHoldTimeoutTask extends TimerTask {
	final ChatRoomHoldClickListener clickListener;
	
	ChatRoomHoldTimeoutTask(ChatRoomHoldClickListener host) {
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
