package happy;

import java.util.Timer;

/**
 * 活动"Start"中启动推荐人定时任务的线程
 *
 */
class StartTimerThread extends Thread {
	
	final StartMessageHandler handler;

	StartTimerThread(StartMessageHandler startMessageHandler) {
        super();
        handler = startMessageHandler;
    }

	/**
	 * Schedules the recommend poll on a daemon timer: first run after 1 s, then every 3 s.
	 */
	@Override
	public void run() {
		handler.start.timerTask = new RecommendTimerTask(this);	
		handler.start.timer = new Timer(true);
		handler.start.timer.schedule(handler.start.timerTask, 1000L, 3000L);
	}
}
