package happy.util;

import happy.application.AppStatus;
import happy.exception.NetworkException;
import happy.model.Account;
import happy.task.TaskCallback;

/**
 * The task FileNameUtil.startServerTest runs once a login has succeeded: it asks the web API for
 * the logged-in user's profile (a first round trip to the servers after login) and keeps it in
 * FileNameUtil.handlerHolder. A failed request leaves the profile kept before in place.
 */
class ServerTestTask implements TaskCallback {

	private Object result;

	@Override
	public void onStart() {
		result = null;
		Logger.debug("ServerTestTask", "fetching the profile of " + AppStatus.appIndex);
	}

	@Override
	public void onRun() {
		try {
			result = ApiClient.getInstance().getUserInfo(AppStatus.appIndex, AppStatus.appIndex);
		} catch (NetworkException e) {
			result = null;
		}
	}

	@Override
	public void onEnd() {
		if (result instanceof Account) {
			FileNameUtil.handlerHolder = (Account) result;
		} else {
			Logger.warn("ServerTestTask", "no profile for " + AppStatus.appIndex);
		}
	}
}
