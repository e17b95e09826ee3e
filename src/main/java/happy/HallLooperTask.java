/*
 * Prepares a Looper on the running thread, calls loadBanner, then blocks in Looper.loop until that
 * looper quits.
 */
package happy;

import android.os.Looper;

class HallLooperTask implements Runnable {
   final HallFragment fragment;

   HallLooperTask(HallFragment fragment) {
      super();
      this.fragment = fragment;
   }

   public void run() {
      Looper.prepare();
      this.fragment.loadBanner();
      Looper.loop();
   }
}
