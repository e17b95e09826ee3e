/*
 * Toggles room.isBanned, swapping the avatar image and calling unbanUser or banUser with the room.
 * The flag and the image are both updated before that call is made.
 */
package happy;

import android.view.View;
import android.view.View.OnClickListener;

class MuteToggleListener implements OnClickListener {
    final ChatRoom room;

    MuteToggleListener(ChatRoom mainActivity){ room = mainActivity; }

    @Override
    public void onClick(View view) {
        if (this.room.isBanned) {
            this.room.isBanned = false;
            this.room.avatarView.setImageResource(2130838075);
            this.room.unbanUser(this.room);
        } else {
            this.room.isBanned = true;
            this.room.avatarView.setImageResource(2130838074);
            this.room.banUser(this.room);
        }
    }
}
