/*
 * Flips the static ChatRoom.isActive audio flag. Turning it off cancels audio; turning it on sets
 * the kiss image and opens audio for the current mic.
 */
package happy;

import android.view.View;
import android.view.View.OnClickListener;

import happy.util.Logger;

class MicSwitchListener implements OnClickListener {
    final MicPanelClickListener owner;

    MicSwitchListener(MicPanelClickListener micPanelClickListener){ owner = micPanelClickListener; }

    @Override
    public void onClick(View view) {
        if (ChatRoom.isActive) {
            ChatRoom.isActive = false;
            this.owner.room.cancelAudio();
        } else {
            ChatRoom.isActive = true;
            this.owner.room.kissImage.setImageResource(2130837802);
            // A known mic id opens audio only when it matches the anchor on the current page. For
            // example, currentMicId "a" with anchorIds[currentPageIndex()] "b" leaves isActive
            // true but opens nothing.
            if (this.owner.room.currentMicId != null) {
                if (this.owner.room.currentMicId.equals(this.owner.room.anchorIds[this.owner.room.currentPageIndex()])) {
                    this.owner.room.openAudio(this.owner.room.currentMicId);
                }
            } else {
                // With no mic id yet, the error is logged and audio is opened with null.
                Logger.e("ChatRoom", "onMicID为null，进房间后未自动切换到当前麦上的视频");
                this.owner.room.openAudio(null);
            }
        }
    }
}
