/*
 * MicPanelClickListener installs this on micStateIcon. A click enqueues message 1168 on the room's
 * uiHandler and swaps the icon image at once, before that message is handled.
 */
package happy;

import android.view.View;
import android.view.View.OnClickListener;

class LikeClickListener implements OnClickListener {
    final MicPanelClickListener owner;

    LikeClickListener(MicPanelClickListener micPanelClickListener){ owner = micPanelClickListener; }

    @Override
    public void onClick(View view) {
        this.owner.room.uiHandler.sendMessage(this.owner.room.uiHandler.obtainMessage(1168));
        this.owner.room.micStateIcon.setImageResource(2130837795);
    }
}
