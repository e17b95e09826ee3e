/*
 * Clears AppStatus.initialized, leaves the current room, then dismisses and clears the loading
 * dialog. Exceptions are printed; if exitRoom throws, the dialog stays on screen.
 */
package happy;

import happy.application.AppStatus;

class HallExitRoomTask implements Runnable {
   final HallExitRoomListener owner;

   HallExitRoomTask(HallExitRoomListener owner) {
      super();
      this.owner = owner;
   }

   public void run() {
      try {
         AppStatus.initialized = false;
         this.owner.fragment.exitRoom();
         if(this.owner.fragment.loadingDialog != null) {
            this.owner.fragment.loadingDialog.dismiss();
            this.owner.fragment.loadingDialog = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
