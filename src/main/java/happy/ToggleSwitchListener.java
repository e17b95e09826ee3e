/*
 * Swaps which input is visible, bullet or chat, and sets sendIcon's image to match. The bullet
 * check comes first, so when both are visible the bullet input is hidden. When neither is visible,
 * nothing changes.
 */
package happy;

import android.view.View;
import android.view.View.OnClickListener;

class ToggleSwitchListener implements OnClickListener {
    final ChatRoom room;

    ToggleSwitchListener(ChatRoom chatroom){
        room = chatroom;
    }

    @Override
    public void onClick(View view) {
        if (this.room.bulletInput.getVisibility() == 0) {
            this.room.bulletInput.setVisibility(8);
            this.room.chatInput.setVisibility(0);
            this.room.sendIcon.setImageResource(2130837736);
        } else if (this.room.chatInput.getVisibility() == 0) {
            this.room.bulletInput.setVisibility(0);
            this.room.chatInput.setVisibility(8);
            this.room.sendIcon.setImageResource(2130837981);
        }
    }
}
