/*
 * Closes the history screen by finishing HistoryActivity when the attached view is clicked.
 */
package happy;

import android.view.View;

class HistoryCloseListener implements View.OnClickListener {
   final HistoryActivity activity;

   HistoryCloseListener(HistoryActivity activity) {
      super();
      this.activity = activity;
   }

   public void onClick(View view) {
      this.activity.finish();
   }
}
