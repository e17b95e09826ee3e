package happy;

import android.view.View;

class HistoryEditToggleListener implements View.OnClickListener {
   final HistoryActivity activity;

   HistoryEditToggleListener(HistoryActivity activity) {
      super();
      this.activity = activity;
   }

   /**
    * Flips enabled and the static button label between 清除 and 编辑: 清除 shows each row's delete
    * button, 编辑 hides them again. The adapter changes only while it has rows.
    */
   public void onClick(View view) {
      if(this.activity.enabled) {
         HistoryActivity.editButton.setText("清除");
         this.activity.enabled = false;
         if(HistoryActivity.historyAdapter != null && !HistoryActivity.historyAdapter.isListEmpty()) {
            HistoryActivity.historyAdapter.setDeleteHidden(false);
         }
      } else {
         HistoryActivity.editButton.setText("编辑");
         this.activity.enabled = true;
         if(HistoryActivity.historyAdapter != null && !HistoryActivity.historyAdapter.isListEmpty()) {
            HistoryActivity.historyAdapter.setDeleteHidden(true);
            HistoryActivity.historyAdapter.notifyDataSetChanged();
         }
      }

   }
}
