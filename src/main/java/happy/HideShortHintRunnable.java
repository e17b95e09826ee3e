/*
 * Posted 500 ms after a too-short recording, this runnable hides the share bar and clears
 * isPlaying, which lets ResetRecordHintRunnable act again.
 */
package happy;

import android.view.View;

class HideShortHintRunnable implements Runnable
{
	private final VoiceRecordTouchListener parent;

	HideShortHintRunnable(VoiceRecordTouchListener parent) {
		this.parent = parent;
	}
	
	public void run () {
		parent.bicker.shareBar.setVisibility(View.GONE);
		parent.bicker.isPlaying = false;
	}
}
