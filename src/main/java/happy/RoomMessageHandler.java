/*
 * Handler bound to a given Looper that passes every chat room message to handleWorkMessage, so
 * that work runs on the looper's thread.
 */
package happy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class RoomMessageHandler extends Handler {

    final ChatRoom owner;

    RoomMessageHandler(final ChatRoom owner, final Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        owner.handleWorkMessage(msg);
    }
}
