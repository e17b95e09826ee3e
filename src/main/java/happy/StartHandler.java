/*
 * Handler bound to a given Looper that forwards every message, after the base handling, to Start's
 * dispatchMessage on that looper's thread.
 */
package happy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 活动"Start"中调用的消息处理
 *
 */
class StartHandler extends Handler {

	final Start start;

	// custom handler
	StartHandler(final Start start, final Looper looper) {
		super(looper);
		this.start = start;
	}

	@Override
	public void handleMessage(final Message message) {
		super.handleMessage(message);
		start.dispatchMessage(message);
	}
}
