/*
 * Handles a chat room pull-to-refresh by requesting the next older block of up to 20 debate
 * messages from the connection, then ends the refresh animation.
 */
package happy;

import android.widget.Toast;

import happy.model.VoiceInfo;
import happy.util.Logger;

class LoadMoreRunnable implements Runnable {

    final RoomRefreshListenerImpl owner;

    LoadMoreRunnable(final RoomRefreshListenerImpl owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        // 下拉加载更早的抬杠消息（每次最多20条）
        if ((null != ChatRoom.chatPanel) && (ChatRoom.chatPanel.getCount() > 1)) {
            // The last item, the oldest shown (addItems sorts the highest msgId first), supplies
            // the index; 1 or less means nothing earlier is left to load.
            if (ChatRoom.chatPanel.items.get(ChatRoom.chatPanel.items.size() - 1) != null
                    && Integer.valueOf(((VoiceInfo) ChatRoom.chatPanel.items.get(ChatRoom.chatPanel.items.size() - 1)).getIndex()) > 1) {
                // Example: an oldest index of 45 gives staIdx 45 - 1 - 19 = 25 and endIdx 44,
                // which is the 20 indexes 25..44. An oldest index of 10 gives -10, clamped to 0,
                // with endIdx 9.
                int staIdx = (Integer.valueOf(((VoiceInfo) ChatRoom.chatPanel.items.get(ChatRoom.chatPanel.items.size() - 1)).getIndex()) - 1)
                        - 19;
                staIdx = staIdx < 0 ? 0 : staIdx;
                int endIdx = Integer.valueOf(((VoiceInfo) ChatRoom.chatPanel.items.get(ChatRoom.chatPanel.items.size() - 1)).getIndex()) - 1;
                // Without a room id no request is sent, but onRefreshComplete still runs below.
                if (owner.owner.roomId != null) {
                    owner.owner.connection.loadDebateMessages(
                            Integer.valueOf(owner.owner.roomId).intValue(),
                            staIdx, endIdx);
                }

            } else {
                Toast.makeText(owner.owner, "抬杠消息已全部加载!", Toast.LENGTH_LONG).show();
            }
        } else {
            Logger.log("ChatRoom", "king 没有杠题可刷");
        }
        // Reached after every branch, so the pull indicator is reset whether or not a request was
        // sent.
        owner.owner.refreshView.onRefreshComplete();
    }
}
