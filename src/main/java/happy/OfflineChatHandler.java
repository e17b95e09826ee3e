package happy;

import android.os.Handler;
import android.os.Message;

import happy.net.ChatMessage;

/**
 * ChatOffline handler: what 1 shows a received ChatMessage, 2 stores arg1 as receiverStatus, 3
 * (the message list was emptied) resets the edit button.
 */
class OfflineChatHandler extends Handler {

    final ChatOffline owner;

    OfflineChatHandler(final ChatOffline owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Any exception, including a wrong obj type for 1, is printed and dropped.
        try {
            switch (msg.what) {
            case 2:
                // 对方收到状态改变
                owner.receiverStatus = msg.arg1;
                break;
            case 3:
                owner.resetEditButton();
                break;
            case 1:// 来消息，显示在屏幕上
                ChatMessage message = (ChatMessage) msg.obj;
                owner.displayMessage(message);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
