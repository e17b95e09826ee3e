package happy;

import android.view.View;

class FavoriteEditToggleListener implements View.OnClickListener {
   final FavoriteActivity activity;

   FavoriteEditToggleListener(FavoriteActivity activity) {
      super();
      this.activity = activity;
   }

   /**
    * Flips ready and the label between 清除 and 编辑: 清除 shows each row's delete button, 编辑 hides
    * them again. The adapter changes only while it has rows.
    */
   public void onClick(View view) {
      if(activity.ready) {
         activity.editButton.setText("清除");
         this.activity.ready = false;
         if(FavoriteActivity.favoriteAdapter != null && !FavoriteActivity.favoriteAdapter.isListEmpty()) {
            FavoriteActivity.favoriteAdapter.setDeleteHidden(false);
         }
      } else {
         activity.editButton.setText("编辑");
         this.activity.ready = true;
         if(FavoriteActivity.favoriteAdapter != null && !FavoriteActivity.favoriteAdapter.isListEmpty()) {
            FavoriteActivity.favoriteAdapter.setDeleteHidden(true);
            FavoriteActivity.favoriteAdapter.notifyDataSetChanged();
         }
      }

   }
}
