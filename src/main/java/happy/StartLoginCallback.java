package happy;

import happy.task.TaskListener;
import happy.util.FileNameUtil;

/**
 * 活动"Start"中调用的回调函数
 *
 */
class StartLoginCallback implements TaskListener {
	final Start start;

	StartLoginCallback(Start start) {
		this.start = start;
	}

	@Override
	public void onStart() {

	}

	/**
	 * Loads the emoticon tables (Start runs this task while AppStatus.cacheMap is still null) during
	 * the task's run step; exceptions are printed and not rethrown.
	 */
	@Override
	public void onRun() {
		try {
			FileNameUtil.loadEmoticonConfig(start);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onEnd() {

	}

}
