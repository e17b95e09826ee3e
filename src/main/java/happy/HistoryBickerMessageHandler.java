/*
 * On message 1264, calls stopRecord(false) and clears AppStatus.notifyOnEnter so the back button
 * works again; other codes do nothing.
 */
package happy;

import android.os.Handler;
import android.os.Message;

import happy.application.AppStatus;

class HistoryBickerMessageHandler extends Handler {
   final HistoryBicker bicker;

   HistoryBickerMessageHandler(HistoryBicker bicker) {
      super();
      this.bicker = bicker;
   }

   public void handleMessage(Message message) {
      switch(message.what) {
      case 1264:
         this.bicker.stopRecord(false);
         AppStatus.notifyOnEnter = false;
      default:
      }
   }
}
