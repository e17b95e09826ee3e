/*
 * On click, shows a leaving-room loading dialog and posts HallExitRoomTask, which does the exit,
 * to the fragment's handler.
 */
package happy;

import android.view.View;

class HallExitRoomListener implements View.OnClickListener {
   final HallFragment fragment;

   HallExitRoomListener(HallFragment fragment) {
      super();
      this.fragment = fragment;
   }

   public void onClick(View view) {
      this.fragment.showLoading("正在退出房间...");
      this.fragment.handler.post(new HallExitRoomTask(this));
   }
}
