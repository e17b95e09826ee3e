package happy;

import happy.application.AppStatus;

/**
 * Connects MainActivity to the offline (private message) server off the UI thread and logs in;
 * ReceiveThread then starts the heartbeat. Nothing is connected while offline receiving is off.
 */
class LoginThread extends Thread {

	final MainActivity activity;

	LoginThread(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		if (AppStatus.session != null && !AppStatus.session.messageTipEnabled)
			return;
		if (activity.connectOfflineServer() && MainActivity.offlineConnection != null) {
			MainActivity.offlineConnection.sendLogin();
			activity.startReceiveThread();
		}
	}
}
