package happy;

import android.view.View;

class CloseActivityListener implements View.OnClickListener {
   final HostActivity host;

   CloseActivityListener(HostActivity host) {
      this.host = host;
   }

   @Override
   public void onClick(View view) {
      // Finishes the host's wrapped activity.
      this.host.activity.finish();
   }
}
