package happy;

import android.view.MotionEvent;
import android.view.View;

/**
 * Puts the favorite list into edit mode on the first touch-down while it is not already editing.
 */
class FavoriteTouchListener implements View.OnTouchListener {
   final FavoriteActivity activity;

   FavoriteTouchListener(FavoriteActivity activity) {
      super();
      this.activity = activity;
   }

   public boolean onTouch(View view, MotionEvent event) {
      boolean handled;
      // Action 0 is ACTION_DOWN. Only that touch is consumed; every other touch returns false and
      // is handled normally.
      if(event.getAction() == 0 && !this.activity.editing) {
         activity.editButton.setText("编辑");
         this.activity.editing = true;
         if(activity.adapter != null && !activity.adapter.isEditing()) {
            activity.adapter.setEditing(true);
         }

         handled = true;
      } else {
         handled = false;
      }

      return handled;
   }
}
