/*
 * Schedules a fresh RecommendTimerTask on a new daemon Timer, first after 1 s and then every 3 s,
 * storing both in Start's retry fields so they can be cancelled.
 */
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

	@Override
	public void run() {
		handler.start.retryTask = new RecommendTimerTask(this);	
		handler.start.retryTimer = new Timer(true);
		handler.start.retryTimer.schedule(handler.start.retryTask, 1000L, 3000L);
	}
}
