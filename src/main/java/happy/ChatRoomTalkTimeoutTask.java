/*
 * Fires on the daemon timer thread three seconds after a talk tap and posts 0x4b8 to uiHandler2.
 * It then cancels and nulls the shared switchTimer, so the listeners see no timer pending.
 */
package happy;

import java.util.Timer;
import java.util.TimerTask;

class ChatRoomTalkTimeoutTask extends TimerTask {

	
	final ChatRoomTalkClickListener clickListener;
	
	ChatRoomTalkTimeoutTask(ChatRoomTalkClickListener host) {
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
