/*
 * Tells the fragment's pull-to-refresh view that its footer refresh has finished.
 */
package happy;

class HallDisplayTask implements Runnable {
   final HallFragment fragment;

   HallDisplayTask(HallFragment fragment) {
      super();
      this.fragment = fragment;
   }

   public void run() {
      this.fragment.refreshView.onFooterRefreshComplete();
   }
}
