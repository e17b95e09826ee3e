/*
 * On a media playback error, this listener hides the video loading layout and shows a long toast
 * asking the user to exit and retry.
 */
package happy;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Toast;

// 视频播放出错时，隐藏视频加载条，提示播放出错，请退出重试
class BickerErrorListener implements MediaPlayer.OnErrorListener
{
	private final HistoryBicker bicker;

	BickerErrorListener(HistoryBicker bicker2) {
		this.bicker = bicker2;
	}
	
	public boolean onError (MediaPlayer mp, int what, int extra) {
		bicker.videoLayout.setVisibility(View.GONE);
		Toast.makeText(bicker, "视频播放出错!请退出重试", Toast.LENGTH_LONG).show();
		// Returning true tells MediaPlayer the error was handled, so it does not go on to call the
		// completion listener.
		return true;
	}
}
