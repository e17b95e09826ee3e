package happy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * This handler is bound to the given looper and passes every message to the activity's
 * handleWorkMessage.
 */
class UserInfoHandler2 extends Handler {
	final UserInfoActivity activity;
	UserInfoHandler2(UserInfoActivity activity,Looper looper){
		super(looper);
		this.activity=activity;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		activity.handleWorkMessage(msg);
	}

}
