package happy.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView of a replayed debate. When it starts it sends 1242 (stop playing) to the voice and
 * comment lists' handlers, once HistoryBicker has handed them over, so that only the video is
 * heard. pausePlayer/resumePlayer keep the position across the screen's pause.
 */
public class MyVideoView extends VideoView {

	public Handler progressHandler;
	public Handler stopHandler;
	private int pausedPosition = -1;

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void start() {
		if (stopHandler != null) {
			stopHandler.sendMessage(stopHandler.obtainMessage(1242));
		}
		if (progressHandler != null) {
			progressHandler.sendMessage(progressHandler.obtainMessage(1242));
		}
		super.start();
	}

	public void pausePlayer() {
		if (isPlaying()) {
			pausedPosition = getCurrentPosition();
			pause();
		}
	}

	public void resumePlayer() {
		if (pausedPosition >= 0) {
			seekTo(pausedPosition);
			pausedPosition = -1;
			start();
		}
	}

	public void releasePlayer() {
		stopPlayback();
	}
}
