/*
 * Finishes the activity held by the owning HelpFragment when the attached view is clicked.
 */
package happy;

import android.view.View;

class RoomCloseListener implements View.OnClickListener {
   final HelpFragment owner;

   RoomCloseListener(HelpFragment owner) {
      super();
      this.owner = owner;
   }

   public void onClick(View view) {
      this.owner.activity.finish();
   }
}
