package happy;

import android.view.MotionEvent;
import android.view.View;

class HistoryTouchListener implements View.OnTouchListener {
   final HistoryActivity activity;

   HistoryTouchListener(HistoryActivity activity) {
      super();
      this.activity = activity;
   }

   public boolean onTouch(View view, MotionEvent event) {
      boolean handled;
      // Only a touch-down (action 0) while not enabled hides the delete buttons again and is
      // consumed. Every other touch returns false and is handled normally.
      if(event.getAction() == 0 && !this.activity.enabled) {
         HistoryActivity.editButton.setText("编辑");
         this.activity.enabled = true;
         if(HistoryActivity.historyAdapter != null && !HistoryActivity.historyAdapter.isListEmpty()) {
            HistoryActivity.historyAdapter.setDeleteHidden(true);
         }

         handled = true;
      } else {
         handled = false;
      }

      return handled;
   }
}
