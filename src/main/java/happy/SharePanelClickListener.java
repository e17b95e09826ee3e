/*
 * Opens the share popup only when chatPanel exists and has items; otherwise it shows a
 * waiting-for-speaker toast.
 */
package happy;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.SharePopupWindow;

class SharePanelClickListener implements OnClickListener {
    final ChatRoom room;

    SharePanelClickListener(ChatRoom chatroom){room = chatroom;}

    @Override
    public void onClick(View view) {
        if (ChatRoom.chatPanel != null) {
            if (ChatRoom.chatPanel == null || ChatRoom.chatPanel.getItemCount() != 0) {
                // A new OnekeyShare is made per click and handed to ShareItemClickListener. The
                // popup is kept in room.sharePopup so that listener can dismiss it.
                OnekeyShare oks = new OnekeyShare();
                this.room.sharePopup = new SharePopupWindow(room, new ShareItemClickListener(this, oks));
                this.room.sharePopup.showAtLocation((View) this.room.findViewById(R.id.roomView), 81, 0, 0);
                return ;
            }
        }
        Toast.makeText(room, "等待杠主发言", 0).show();
    }
}
