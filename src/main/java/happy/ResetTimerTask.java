package happy;

import java.util.TimerTask;

/**
 * Ends the offline-message tip that showTipTimer put up, 300 s later.
 */
class ResetTimerTask extends TimerTask {

	final MessageFragment fragment;

	ResetTimerTask(MessageFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.tipState = 0;
		fragment.getHandler().sendEmptyMessage(3);
	}
}
