/*
 * Handles messages for UserActivity by passing each to the base Handler and reading its what code,
 * printing any exception instead of throwing it.
 */
package happy;

import android.os.Handler;
import android.os.Message;

class UserActivityHandler extends Handler {
	final UserActivity activity;

	UserActivityHandler(UserActivity userActivity) {
        super();
        activity = userActivity;
    }

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		try {
			int what = msg.what;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
