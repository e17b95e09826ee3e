/*
 * Re-enables the ChatRoom's emotion button, reached through the RecorderStopTask that posted it
 * one second after the 60-second stop disabled it.
 */
package happy;

class ChatRoomEnableButtonRunnable implements Runnable {

	final RecorderStopTask elapsedTimer;
	
	ChatRoomEnableButtonRunnable(RecorderStopTask elapsedTimer) {
		this.elapsedTimer = elapsedTimer;
	}
	
	@Override
	public void run() {
		elapsedTimer.chatRoom.emotionImage.setEnabled(true);
	}

}
