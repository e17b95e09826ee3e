/*
 * Timer task that asks Start to switch to another server each time it runs.
 */
package happy;

import java.util.TimerTask;

/**
 * 
 * "Start" 活动中的定时任务
 *
 */
class StartDelayTask extends TimerTask {

	final Start start;

	StartDelayTask(Start start) {
        super();
        this.start = start;
    }

	@Override
	public void run() {
		start.switchServer();
	}
}
