/*
 * Handler on AppCounter's background looper that passes each queued event to
 * AppCounter.sendStatistic and logs any exception instead of letting it end the counter thread.
 */
package happy.counter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import happy.util.Logger;

class AppCounterHandler extends Handler {
   AppCounterHandler(Looper looper) {
      super(looper);
   }

   @Override
   public void handleMessage(Message message) {
      try {
         super.handleMessage(message);
         AppCounter.sendStatistic(message);
      } catch (Exception e) {
         Logger.error("AppCounter", e.toString());
      }
   }
}
