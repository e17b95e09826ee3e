/*
 * Flips toolbarLayout between visible (0) and gone (8) on each click; VoteDialogClickListener and
 * ShowFilteredListListener also hide this same toolbar.
 */
package happy;

import android.view.View;
import android.view.View.OnClickListener;

class PanelToggleListener implements OnClickListener {
    final ChatRoom room;

    PanelToggleListener(ChatRoom chatroom){ room = chatroom; }

    @Override
    public void onClick(View view) {
        if (this.room.toolbarLayout.getVisibility() == 0) {
            this.room.toolbarLayout.setVisibility(8);
        } else {
            this.room.toolbarLayout.setVisibility(0);
        }
    }
}
