/*
 * A tap calls toggle() on the MessageFragment's activity, which must be a UserActivity for the
 * cast to hold.
 */
package happy;

import android.view.View;

class ToggleMenuClickListener implements View.OnClickListener {
   final MessageFragment fragment;

   ToggleMenuClickListener(MessageFragment fragment) {
      super();
      this.fragment = fragment;
   }

   public void onClick(View view) {
      ((UserActivity)fragment.getActivity()).toggle();
   }
}
