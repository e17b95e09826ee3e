/*
 * The onRun step fetches the time-position map for the screen's topId from the API client. It
 * stores the map in the shared positionMap field, which PlaybackProgressRunnable reads on each
 * tick to find the voice entry for the current second.
 */
package happy;

import happy.exception.NetworkException;
import happy.task.TaskCallback;
import happy.util.ApiClient;
import happy.util.Logger;

// 加载回调函数，获取主播留言的语音位置信息
class BickerLoadCallback implements TaskCallback
{
	private final HistoryBicker bicker;

	BickerLoadCallback(HistoryBicker bicker2) {
		this.bicker = bicker2;
	}


	public void onStart() {
	}

	public void onRun () {
		try {
			bicker.positionMap = ApiClient.getInstance().getHistoryVideoDates(bicker.topId);
			Logger.info("HistoryBicker", "result :" + bicker.positionMap);
		} catch (NetworkException e) {
			// On a network error the assignment never happens, so positionMap keeps its previous
			// value, which may still be null.
			e.printStackTrace();
		}
	}

	public void onEnd () {
		try {
			if (bicker.positionMap != null && bicker.positionMap != null) {
				bicker.positionMap.size();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
