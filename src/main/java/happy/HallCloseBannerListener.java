/*
 * Hides the fragment's banner layout (8 is View.GONE) on click and clears
 * AppStatus.vibrateEnabled.
 */
package happy;

import android.view.View;

import happy.application.AppStatus;

class HallCloseBannerListener implements View.OnClickListener {
   final HallFragment fragment;

   HallCloseBannerListener(HallFragment fragment) {
      super();
      this.fragment = fragment;
   }

   public void onClick(View view) {
      this.fragment.bannerLayout.setVisibility(8);
      AppStatus.vibrateEnabled = false;
   }
}
