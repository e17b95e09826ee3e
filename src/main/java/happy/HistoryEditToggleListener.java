package happy;

import android.view.View;

class HistoryEditToggleListener implements View.OnClickListener {
   final HistoryActivity activity;

   HistoryEditToggleListener(HistoryActivity activity) {
      super();
      this.activity = activity;
   }

   /**
    * Flips enabled and the static button label between 清除 and 编辑. The adapter changes only while
    * it is not already editing, and only turning enabled on refreshes the list.
    */
   public void onClick(View view) {
      if(this.activity.enabled) {
         HistoryActivity.editButton.setText("清除");
         this.activity.enabled = false;
         if(HistoryActivity.historyAdapter != null && !HistoryActivity.historyAdapter.isEditing()) {
            HistoryActivity.historyAdapter.setEditing(false);
         }
      } else {
         HistoryActivity.editButton.setText("编辑");
         this.activity.enabled = true;
         if(HistoryActivity.historyAdapter != null && !HistoryActivity.historyAdapter.isEditing()) {
            HistoryActivity.historyAdapter.setEditing(true);
            HistoryActivity.historyAdapter.notifyChanged();
         }
      }

   }
}
