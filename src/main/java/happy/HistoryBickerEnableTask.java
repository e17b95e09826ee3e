/*
 * Clears AppStatus.notifyOnEnter, which lets the back button finish the screen again, and
 * re-enables the record button.
 */
package happy;

import happy.application.AppStatus;

class HistoryBickerEnableTask implements Runnable {
   final HistoryBicker bicker;

   HistoryBickerEnableTask(HistoryBicker bicker) {
      super();
      this.bicker = bicker;
   }

   public void run() {
      AppStatus.notifyOnEnter = false;
      this.bicker.recordButton.setEnabled(true);
   }
}
