/*
 * Timer task that polls for the Main activity and, once it exists, sends it message 2, then
 * cancels Start's retry timer, clears both retry fields and finishes Start.
 */
package happy;

import happy.application.AppStatus;
import happy.util.Logger;

import java.util.TimerTask;

/**
 * 
 * 活动"Start"中的"推荐人信息"的定时任务
 *
 */
class RecommendTimerTask extends TimerTask {
	
	final StartTimerThread thread;

	RecommendTimerTask(StartTimerThread startTimerThread) {
        super();
        thread = startTimerThread;
    }
	
	// 定义计数器
	int count = 0;
	
	@Override
	public void run() {
		Logger.info("Start", "m_TimerTask count:" + count);
		// count grows on every run, so at most 30 checks are made; with StartTimerThread's 1 s
		// delay and 3 s period, the 31st run, about 91 s after scheduling, gives up and finishes
		// Start.
		if (count++ < 30) {
			if(AppStatus.findActivity("Main")!=null){
				((MainActivity)AppStatus.findActivity("Main")).mainHandler.sendEmptyMessage(2);
				Logger.debug("Start", "send recommend message to Main in timer.");
				//取消定时任务
				thread.handler.start.retryTimer.cancel();	
				thread.handler.start.retryTask = null; //把定时任务重置为空
				thread.handler.start.retryTimer = null; //把timer重置为空
				thread.handler.start.finish();
			} else {
				Logger.debug("Start", "the Main class is not create , wait 1s (in timer).");
			}
		} else {// 超时则算这次失败
			Logger.debug("Start", "fail to send recommend message to Main in timer.");
			//取消定时任务
			thread.handler.start.retryTimer.cancel();	
			thread.handler.start.retryTask = null; //把定时任务重置为空
			thread.handler.start.retryTimer = null; //把timer重置为空
			thread.handler.start.finish();
		}
	}
}
