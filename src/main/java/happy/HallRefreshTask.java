/*
 * Reloads the area list with loadArea(true), then ends the header pull-to-refresh.
 */
package happy;

class HallRefreshTask implements Runnable {
   final HallFragment fragment;

   HallRefreshTask(HallFragment fragment) {
      super();
      this.fragment = fragment;
   }

   public void run() {
      this.fragment.loadArea(true);
      this.fragment.refreshView.onHeaderRefreshComplete();
   }
}
