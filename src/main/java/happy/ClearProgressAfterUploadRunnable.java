/*
 * VoiceUploadTask posts this runnable after the first upload attempt succeeds, to hide the action
 * bar on the record handler's thread.
 */
package happy;

import android.view.View;

	class ClearProgressAfterUploadRunnable implements Runnable {

		private final VoiceUploadTask task;

		ClearProgressAfterUploadRunnable(VoiceUploadTask task) {
			this.task = task;
		}

		public void run() {
			task.bicker.actionBar.setVisibility(View.GONE);
		}
	}
