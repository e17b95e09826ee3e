/*
 * Casts the fragment's host activity to UserActivity and calls its toggle method on each click.
 */
package happy;

import android.view.View;

class UserToggleListener implements View.OnClickListener {
   final HallFragment fragment;

   UserToggleListener(HallFragment fragment) {
      super();
      this.fragment = fragment;
   }

   public void onClick(View view) {
      ((UserActivity)fragment.getActivity()).toggle();
   }
}
