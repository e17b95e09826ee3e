/*
 * Finishes HistoryBicker on click only while AppStatus.notifyOnEnter is false.
 * HistoryBickerEnableTask and HistoryBickerMessageHandler both clear that flag.
 */
package happy;

import android.view.View;

import happy.application.AppStatus;

class HistoryBickerBackListener implements View.OnClickListener {
   final HistoryBicker bicker;

   HistoryBickerBackListener(HistoryBicker bicker) {
      super();
      this.bicker = bicker;
   }

   public void onClick(View view) {
      boolean busy = AppStatus.notifyOnEnter;
      if(!busy) {
         this.bicker.finish();
      }

   }
}
