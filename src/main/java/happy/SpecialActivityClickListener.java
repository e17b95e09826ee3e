/*
 * Opens SpecialActivitiesActivity from the hall fragment on click. It passes the URL fixed at
 * construction as the webUrl string extra, so each instance always opens the same page.
 */
package happy;

import android.content.Intent;
import android.view.View;

class SpecialActivityClickListener implements View.OnClickListener {
   private final String webUrl;
   final HallFragment fragment;

   SpecialActivityClickListener(HallFragment fragment, String webUrl) {
      super();
      this.fragment = fragment;
      this.webUrl = webUrl;
   }

   public void onClick(View view) {
      Intent intent = new Intent(this.fragment.getActivity(), SpecialActivitiesActivity.class);
      String url = this.webUrl;
      intent.putExtra("webUrl", url);
      this.fragment.startActivity(intent);
   }
}
