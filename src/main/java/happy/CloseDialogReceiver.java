package happy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by ChatRoom for CLOSE_SYSTEM_DIALOGS. When the home key sends the room to the
 * background, its video is cancelled as leaveRoom does; the audio keeps playing.
 */
class CloseDialogReceiver extends BroadcastReceiver {

    final ChatRoom owner;

    CloseDialogReceiver(final ChatRoom owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("homekey".equals(intent.getStringExtra("reason")) && owner.autoPlay && owner.avInitialized) {
            owner.cancelVideo(true);
        }
    }
}
