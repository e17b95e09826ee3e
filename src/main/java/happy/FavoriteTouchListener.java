/*
 * Shares the ready flag and editButton label with FavoriteEditToggleListener. While ready is
 * false, a touch-down resets the label to 编辑 and sets ready. If the static adapter exists and has
 * rows, it also hides the delete buttons.
 */
package happy;

import android.view.MotionEvent;
import android.view.View;

/**
 * Takes the favorite list out of edit mode (delete buttons hidden) on a touch-down while editing.
 */
class FavoriteTouchListener implements View.OnTouchListener {
   final FavoriteActivity activity;

   FavoriteTouchListener(FavoriteActivity activity) {
      super();
      this.activity = activity;
   }

   public boolean onTouch(View view, MotionEvent event) {
      boolean handled;
      // Action 0 is ACTION_DOWN. Only this case returns true and consumes the event; all other
      // touches pass through.
      if(event.getAction() == 0 && !this.activity.ready) {
         activity.editButton.setText("编辑");
         this.activity.ready = true;
         if(FavoriteActivity.favoriteAdapter != null && !FavoriteActivity.favoriteAdapter.isListEmpty()) {
            FavoriteActivity.favoriteAdapter.setDeleteHidden(true);
         }

         handled = true;
      } else {
         handled = false;
      }

      return handled;
   }
}
