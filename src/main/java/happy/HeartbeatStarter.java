/*
 * Sets up the offline chat screen's repeating presence check on a background thread: a Timer runs
 * a HeartbeatTask after 1 second, then every 60 seconds.
 */
package happy;

import java.util.Timer;

class HeartbeatStarter extends Thread {

    final ChatOffline owner;

    HeartbeatStarter(final ChatOffline owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        // 设置定时器
        owner.pollTask = new HeartbeatTask(this);
        // true makes the timer thread a daemon, so the timer alone does not keep the process
        // alive.
        owner.pollTimer = new Timer(true);
        /*
         * 创建一个计时器并安排指定的任务进行重复的固定延迟执行
         */
        owner.pollTimer.schedule(owner.pollTask, 1000, 60 * 1000);// 参数：1000毫秒后开始执行。60*1000执行间隔。
    }
}
