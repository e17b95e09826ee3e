/*
 * Handler for the chat room that acts only on message 1264, closing the progress dialog and
 * clearing AppStatus.notifyOnEnter; all other messages are ignored.
 */
package happy;

import android.os.Handler;
import android.os.Message;

import happy.application.AppStatus;

class RoomHandler extends Handler {

    final ChatRoom owner;

    RoomHandler(final ChatRoom owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1264:
            // 关闭进度框
            owner.proDia(false);
            AppStatus.notifyOnEnter = false;
            break;
        default:
            break;
        }
    }
}
