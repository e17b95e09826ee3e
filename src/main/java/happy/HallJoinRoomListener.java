/*
 * Returns to the open chat room when clicked. If AppStatus.chatRoom exists, its own intent is
 * started again and the bottom bar is hidden (8 is View.GONE). Otherwise a short toast reports the
 * room was force-closed and the fragment runs exitRoom.
 */
package happy;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import happy.application.AppStatus;

class HallJoinRoomListener implements View.OnClickListener {
   final HallFragment fragment;

   HallJoinRoomListener(HallFragment fragment) {
      super();
      this.fragment = fragment;
   }

   public void onClick(View view) {
      if(AppStatus.chatRoom != null) {
         Intent roomIntent = AppStatus.chatRoom.getIntent();
         this.fragment.startActivity(roomIntent);
         HallFragment.bottomBar.setVisibility(8);
      } else {
         Toast.makeText(this.fragment.getActivity(), "该房间已被强制关闭，请重进!", 0).show();
        fragment.exitRoom();
      }
   }
}
