/*
 * Posted 300 ms after touch down. Unless a short-recording hint has set isPlaying, it hides the
 * action bar and shows the overlay frame.
 */
package happy;

import android.view.View;

class ResetRecordHintRunnable implements Runnable
{
	private final VoiceRecordTouchListener parent;

	ResetRecordHintRunnable(VoiceRecordTouchListener parent) {
		this.parent = parent;
	}
	
	public void run () {
		if (!parent.bicker.isPlaying) {
			parent.bicker.actionBar.setVisibility(View.GONE);
			parent.bicker.overlayFrame.setVisibility(View.VISIBLE);
		}
	}
}
