/*
 * MicPanelClickListener installs this on cakeImage. It uses room.autoPlay as the video state: it
 * calls cancelVideo(true) or openVideo(true), then flips the flag after the call.
 */
package happy;

import android.view.View;
import android.view.View.OnClickListener;

class VideoToggleListener implements OnClickListener {
    final MicPanelClickListener owner;

    VideoToggleListener(MicPanelClickListener micPanelClickListener){ owner = micPanelClickListener; }

    @Override
    public void onClick(View view) {
        if (this.owner.room.autoPlay) {
            this.owner.room.cancelVideo(true);
            this.owner.room.autoPlay = false;
            return;
        }
        this.owner.room.openVideo(true);
        this.owner.room.autoPlay = true;
    }
}
