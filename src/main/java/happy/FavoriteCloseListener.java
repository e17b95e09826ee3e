/*
 * Closes the favorites screen by finishing its FavoriteActivity when the attached view is clicked.
 */
package happy;

import android.view.View;

class FavoriteCloseListener implements View.OnClickListener {
   final FavoriteActivity activity;

   FavoriteCloseListener(FavoriteActivity activity) {
      super();
      this.activity = activity;
   }

   public void onClick(View view) {
      this.activity.finish();
   }
}
