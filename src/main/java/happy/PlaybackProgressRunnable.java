/*
 * Self-rescheduling one-second timer that follows video playback. It shows the loading layout
 * while the position stalls during play, and hands the voice and comment handlers to the video
 * view once. It also asks the voice handler to scroll to the entry mapped to the current second.
 */
package happy;

import android.view.View;

import happy.util.Logger;

/**
 * 定时器，每秒执行一次。功能是根据视频播放位置滑动语音播放列表
 *
 */
class PlaybackProgressRunnable implements Runnable 
{
	private final HistoryBicker bicker;

	PlaybackProgressRunnable(HistoryBicker dialog){
		this.bicker = dialog;
	}
	
	public void run () 
	{
		// The repost is inside this check, so ticking stops once onDestroy clears videoThread.
		if (bicker.videoThread != null) {
			int position = bicker.videoView.getCurrentPosition();// 得到视频的播放位置
			// selectedIndex still holds the previous tick's position, so an unchanged position
			// while the video is playing is treated as buffering and shows the loading layout.
			if (bicker.selectedIndex == position && bicker.videoView.isPlaying()) {
				bicker.videoLayout.setVisibility(View.VISIBLE);
			} else {
				bicker.videoLayout.setVisibility(View.GONE);
				// autoScroll makes the handler hand-off happen only once; once it is set false
				// this block is skipped.
				if (bicker.autoScroll && bicker.videoView != null
						&& bicker.videoView.isPlaying()) {
					Logger.info("HistoryBicker", "为视频设置handler对象，方便停止语音");
					bicker.videoView.stopHandler = HistoryBicker.voiceHandler;
					bicker.videoView.progressHandler = HistoryBicker.commentHandler;
					bicker.autoScroll = false;
				}
			}
			bicker.selectedIndex = position;
			// positionMap must be non-null here; BickerLoadCallback fills it.
			if (bicker.positionMap.size() > 0) 
			{
				// The position is in milliseconds and the map is searched by whole seconds, so for
				// example 12750 ms looks up 12.
				bicker.pendingIndex = bicker.findPositionByValue(bicker.selectedIndex / 1000);
				if (bicker.pendingIndex > -1) 
				{
					Logger.debug("HistoryBicker", "发送消息，滑动到 " + bicker.pendingIndex + " \u6760");
					// Message 1250 carries the target index in arg1.
					HistoryBicker.voiceHandler.sendMessage(HistoryBicker.voiceHandler.obtainMessage(1250,
							bicker.pendingIndex, 0, 0));
				}
			}

			bicker.handler.postDelayed(bicker.tickRunnable, 1000);// 每隔一秒调用该方法
		}
	}
}
