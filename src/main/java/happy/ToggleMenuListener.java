/*
 * BickerFragment's counterpart: a tap calls toggle() on its activity, which must be a
 * UserActivity.
 */
package happy;

import android.view.View;

class ToggleMenuListener implements View.OnClickListener {
   final BickerFragment fragment;

   ToggleMenuListener(BickerFragment fragment) {
      super();
      this.fragment = fragment;
   }

   public void onClick(View view) {
      ((UserActivity)fragment.getActivity()).toggle();
   }
}
