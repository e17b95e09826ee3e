/*
 * Shows or hides the mic panel on each click, and wires its three controls to LikeClickListener,
 * MicSwitchListener and VideoToggleListener. Each of these holds this listener as its owner and
 * reaches the ChatRoom through it.
 */
package happy;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

class MicPanelClickListener implements OnClickListener {
    final ChatRoom room;

    MicPanelClickListener(ChatRoom chatroom){ room = chatroom; }

    @Override
    public void onClick(View view) {
        LinearLayout micLayout = (LinearLayout) this.room.findViewById(R.id.mic_layout);
        if (micLayout.getVisibility() == View.VISIBLE) {
            micLayout.setVisibility(View.GONE);
        } else {
            micLayout.setVisibility(View.VISIBLE);
        }
        // New listener instances are attached on every click, replacing whatever listener each of
        // the three views had before.
        this.room.micStateIcon.setOnClickListener(new LikeClickListener(this));
        this.room.kissImage.setOnClickListener(new MicSwitchListener(this));
        this.room.cakeImage.setOnClickListener(new VideoToggleListener(this));
    }
}
