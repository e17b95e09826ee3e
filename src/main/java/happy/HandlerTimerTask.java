/*
 * Timer task that, on each run on the timer's thread, sends message 1143 with the stored arg to
 * the handler, which processes it on its own thread.
 */
package happy;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

class HandlerTimerTask extends TimerTask {
    int arg = -1;
    Handler handler;

    public HandlerTimerTask(Handler handler, int arg) {
        this.handler = handler;
        this.arg = arg;
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage(1143, arg, 0, 0);
        handler.sendMessage(msg);
    }
}
