/*
 * When media playback completes, this listener hides the video loading layout. If the screen has a
 * non-blank voice URL, it also resets the voice play button to its play icon.
 */
package happy;

import android.media.MediaPlayer;
import android.view.View;

import happy.util.Logger;

// 视频播放结束时候，将语音播放按钮切换为初始化状态
class BickerCompletionListener implements MediaPlayer.OnCompletionListener
{
	private final HistoryBicker bicker;

	BickerCompletionListener(HistoryBicker bicker2) {
		this.bicker = bicker2;
	}
	
	public void onCompletion (MediaPlayer mp) {
		Logger.debug("HistoryBicker", "完成....");
		bicker.videoLayout.setVisibility(View.GONE);
		// trim() makes a voiceUrl of only spaces count as absent, and voiceUrl must be non-null
		// here.
		if (bicker.voiceUrl.trim().length() > 0) {
			bicker.voicePlayButton.setImageResource(R.drawable.list_layout_voice_play_ico);
		}
	}
}
