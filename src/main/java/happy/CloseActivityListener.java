/*
 * On click, finishes the activity held by the given AboutFragment.
 */
package happy;

import android.view.View;

class CloseActivityListener implements View.OnClickListener {
   final AboutFragment host;

   CloseActivityListener(AboutFragment host) {
      this.host = host;
   }

   @Override
   public void onClick(View view) {
      this.host.aboutActivity.finish();
   }
}
