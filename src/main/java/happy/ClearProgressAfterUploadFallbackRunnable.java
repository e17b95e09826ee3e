/*
 * VoiceUploadTask posts this runnable after the retry upload succeeds, to hide the screen's action
 * bar on the record handler's thread.
 */
package happy;

import android.view.View;

	class ClearProgressAfterUploadFallbackRunnable implements Runnable {

		private final VoiceUploadTask task;

		ClearProgressAfterUploadFallbackRunnable(VoiceUploadTask task) {
			this.task = task;
		}

		public void run() {
			task.bicker.actionBar.setVisibility(View.GONE);
		}
	}
