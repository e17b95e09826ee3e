package happy;

import android.view.View;

class FavoriteEditToggleListener implements View.OnClickListener {
   final FavoriteActivity activity;

   FavoriteEditToggleListener(FavoriteActivity activity) {
      super();
      this.activity = activity;
   }

   /**
    * Flips editing and the label between 清除 and 编辑. The adapter changes only while it is not
    * already editing, and only entering edit mode refreshes it.
    */
   public void onClick(View view) {
      if(activity.editing) {
         activity.editButton.setText("清除");
         this.activity.editing = false;
         if(activity.adapter != null && !activity.adapter.isEditing()) {
            activity.adapter.setEditing(false);
         }
      } else {
         activity.editButton.setText("编辑");
         this.activity.editing = true;
         if(activity.adapter != null && !activity.adapter.isEditing()) {
            activity.adapter.setEditing(true);
            activity.adapter.notifyChanged();
         }
      }

   }
}
