/*
 * Animates the right drawer open and hides the hint layout, but only when the drawer exists and is
 * closed; a click while it is open does nothing.
 */
package happy;

import android.view.View;
import android.view.View.OnClickListener;

class OpenDrawerListener implements OnClickListener {
    final ChatRoom room;

    OpenDrawerListener(ChatRoom chatroom){ room = chatroom; }

    @Override
    public void onClick(View view) {
        if (this.room.rightDrawer != null && !this.room.rightDrawer.isOpened()) {
            this.room.rightDrawer.animateOpen();
            this.room.hintLayout.setVisibility(8);
        }
    }
}
