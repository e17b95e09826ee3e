package happy;

class BickerRefreshRunnable implements Runnable {
   final BickerFragment fragment;

   BickerRefreshRunnable(BickerFragment fragment) {
      this.fragment = fragment;
   }

   /**
    * Moves the current tab to its next page, loads it and closes the footer.
    */
   public void run() {
      if (fragment.currentTab == 0)
         fragment.pageOne++;
      else if (fragment.currentTab == 1)
         fragment.pageTwo++;
      else
         fragment.pageThree++;
      fragment.loadBickerList();
      fragment.refreshView.onFooterRefreshComplete();
   }
}
