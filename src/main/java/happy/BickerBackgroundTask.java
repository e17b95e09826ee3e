/*
 * Asks the API client to update the play count for the screen's topId. The runnable reads topId
 * when it runs, not when it is built.
 */
package happy;

import happy.util.ApiClient;

/**
 * 在后台更新播放量
 * 
 */
class BickerBackgroundTask implements Runnable 
{
	private final HistoryBicker bicker;

	BickerBackgroundTask (HistoryBicker dialog) {
		this.bicker = dialog;
	}
	
	public void run () {
		ApiClient.getInstance().updatePlayTimes(bicker.topId);
	}
}
