/*
 * Processes messages for the HistoryVoice_2 screen. Message 1 loads data unless the loading flag
 * is already set. Message 2 reloads from page 1. Message 4 updates one item's play count and
 * refreshes the list, and message 1242 pauses the adapter. Any exception is swallowed, so a bad
 * message never reaches the looper.
 */
package happy;

import android.os.Handler;
import android.os.Message;

import happy.model.VoiceInfo;
import happy.util.Logger;

class HistoryVoiceHandler extends Handler {
    final HistoryVoice_2 owner;

    HistoryVoiceHandler(HistoryVoice_2 historyVoice) {
        owner = historyVoice;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            switch (msg.what) {
                case 1:
                    if (!owner.loading) {
                        owner.loadData();
                    }
                    break;
                case 2:
                    // Resetting page to 1 makes HistoryVoiceLoadCallback rebuild the adapter
                    // instead of adding to it.
                    owner.page = 1;
                    owner.loadData();
                    break;
                case 4:
                    Logger.log("HistoryVoice_2", "当前第" + msg.arg1 + "条");
                    if (owner.chatAdapter != null) {
                        // arg1 is the item index and arg2 the new play count. With a null list or
                        // an out-of-range index, the update is skipped but the list is still
                        // refreshed.
                        if (!(owner.chatAdapter.getItems() == null || msg.arg1 >=
                                owner.chatAdapter.getItems().size())) {
                            ((VoiceInfo) owner.chatAdapter.getItems().get(msg
                                    .arg1)).playTimes = msg.arg2;
                        }
                        owner.chatAdapter.notifyDataSetChanged();
                        break;
                    }
                    break;
                case 1242:
                    if (owner.chatAdapter != null) {
                        owner.chatAdapter.pause();
                        break;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }
}
