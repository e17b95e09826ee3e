/*
 * A self-rescheduling tick on mainHandler every 300 ms that shows the time since
 * chatRoom.lastTickTime as hh:mm:ss in nicknameText. At the 60-second mark it disables the emotion
 * button, swaps panels and starts a VoiceUploadTask2. The next tick is posted through
 * chatRoom.delayedStopTask rather than this object, so whatever that field holds runs next.
 */
package happy;

import android.view.View;

import java.util.HashMap;

//每300毫秒刷新已用时间，计满60秒时结束并执行任务
class RecorderStopTask implements Runnable {
	
	final ChatRoom chatRoom;
	
	RecorderStopTask(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
	}

	@Override
	public void run() {
		long currentTime = System.currentTimeMillis();
		long spendMillis = currentTime - chatRoom.lastTickTime;
		// Zero or negative elapsed time skips the display but still reposts the tick.
		if (spendMillis > 0) {
			int seconds = (int) (spendMillis / 1000);
			int minutes = seconds / 60;
			int hours = minutes / 60;

			// Example: 3725000 ms gives 3725 s, 62 min and 1 h, which displays "01:02:05".
			chatRoom.nicknameText.setText(String.format("%1$02d:%2$02d:%3$02d", hours % 24, minutes % 60, seconds % 60));

			// Because ticks are 300 ms apart, whole seconds can read 60 on up to four ticks in a
			// row. Each such tick cancels any running chatAdapter task and starts a new one.
			switch (seconds) {
				case 60: {
					chatRoom.emotionImage.setEnabled(false);
					chatRoom.overlayFrame.setVisibility(View.GONE);
					chatRoom.anchorPanelLeft.setVisibility(View.VISIBLE);
					chatRoom.lastRefreshTime = System.currentTimeMillis();
					if (chatRoom.chatAdapter != null) {
						chatRoom.chatAdapter.cancel(true);
						chatRoom.chatAdapter = null;
					}
					chatRoom.chatAdapter = new VoiceUploadTask2(chatRoom, chatRoom);
					chatRoom.chatAdapter.execute(new HashMap[0]);

					if (chatRoom.anchorPanelLeft.getVisibility() == View.GONE) {
						chatRoom.mainHandler.postDelayed(new ChatRoomEnableButtonRunnable(this), 1000);
					}

					chatRoom.mainHandler.sendMessage(chatRoom.mainHandler.obtainMessage(0x4f0));
				}
			}
		}
		chatRoom.mainHandler.postDelayed(chatRoom.delayedStopTask, 300L);
	}
}
