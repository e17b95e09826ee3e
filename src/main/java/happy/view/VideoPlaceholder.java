package happy.view;

import android.content.Context;
import android.widget.MediaController;

/**
 * Play/pause and seek bar that HistoryBicker gives its MyVideoView.
 */
public class VideoPlaceholder extends MediaController {

	public VideoPlaceholder(Context context) {
		super(context);
	}
}
