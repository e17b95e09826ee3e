/*
 * When run, clears the global AppStatus.notifyOnEnter flag and re-enables the ChatRoom's emotion
 * button, always as a pair.
 */
package happy;

import happy.application.AppStatus;

class ChatRoomResetButtonRunnable implements Runnable {

	 final ChatRoom chatRoom;
		
		ChatRoomResetButtonRunnable(ChatRoom chatRoom) {
			this.chatRoom = chatRoom;
		}
	@Override
	public void run() {
		AppStatus.notifyOnEnter = false;
		chatRoom.emotionImage.setEnabled(true);
	}

}
