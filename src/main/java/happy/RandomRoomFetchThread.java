/*
 * Fetches a random promoted room id over HTTP on a background thread and stores it in
 * AppStatus.selectedTab; an empty reply or a null roomid leaves it unchanged, and errors are only
 * printed.
 */
package happy;

import android.text.TextUtils;

import happy.application.AppStatus;
import happy.exception.NetworkException;
import happy.util.HttpUtil;
import happy.util.Logger;

import org.json.JSONObject;

class RandomRoomFetchThread extends Thread {
	RandomRoomFetchThread(Start start) {
        super();
        this.start = start;
    }

	final Start start;

	@Override
	public void run() {
		try {
			String response = HttpUtil.get("http://m.service.example/RoomList/getTuiGuangRandomRoomID.aspx");
			Logger.log("::::::获取随机推广房间号:" + response);
			if (!TextUtils.isEmpty(response)) {
				JSONObject json = new JSONObject(response);
				if (!json.isNull("roomid")) {
					AppStatus.selectedTab = json.getInt("roomid");
				}
			}
		} catch (NetworkException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
