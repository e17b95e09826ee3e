/*
 * Opens the photo source popup, whose clicks go to PhotoSourceClickListener, which reads the
 * dialog field back to dismiss it.
 */
package happy;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.view.ActionPopupWindow;

class PhotoPickClickListener implements OnClickListener {
    /**
     * Assigned before the popup is shown, so PhotoSourceClickListener can dismiss it.
     */
    ActionPopupWindow dialog;
    final ChatRoom room;

    PhotoPickClickListener(ChatRoom chatroom){ room = chatroom; }

    @Override
    public void onClick(View view) {
        // Needs a non-null, non-empty chatPanel, otherwise a waiting-for-speaker toast is shown.
        // With AppStatus.soundEnabled false, a toast about a missing SD card is shown instead of
        // the popup.
        if (ChatRoom.chatPanel != null && (ChatRoom.chatPanel == null || ChatRoom.chatPanel.getItemCount() != 0)) {
            if (AppStatus.soundEnabled) {
                this.dialog = new ActionPopupWindow(room, new PhotoSourceClickListener(this));
                this.dialog.showAtLocation((View) this.room.findViewById(R.id.roomView), 81, 0, 0);
                return;
            }
            Toast.makeText(room, "sd卡不存在", 0).show();
            return;
        }
        Toast.makeText(room, "等待杠主发言", 0).show();
    }
}
