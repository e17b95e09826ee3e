/*
 * On click, hides the room's chat layout (visibility 8), then calls leaveRoom on the same
 * ChatRoom.
 */
package happy;

import android.view.View;
import android.view.View.OnClickListener;

class DismissBannerListener implements OnClickListener {
    final ChatRoom chatApp;

    DismissBannerListener(ChatRoom chatApp){ this.chatApp = chatApp; }

    @Override
    public void onClick(View view) {
        this.chatApp.chatLayout.setVisibility(8);
        this.chatApp.leaveRoom();
    }
}
