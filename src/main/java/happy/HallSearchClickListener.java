/*
 * Starts the Search activity from the hall fragment, passing a string extra named flag with the
 * value TabHall.
 */
package happy;

import android.content.Intent;
import android.view.View;

class HallSearchClickListener implements View.OnClickListener {
   final HallFragment fragment;

   HallSearchClickListener(HallFragment fragment) {
      super();
      this.fragment = fragment;
   }

   public void onClick(View view) {
      Intent intent = new Intent();
      intent.putExtra("flag", "TabHall");
      Class target = Search.class;
      intent.setClass(this.fragment.getActivity(), target);
      this.fragment.startActivity(intent);
   }
}
