/*
 * Applies a play result to the item at the owner's offset. It sets that item's playState from the
 * owner's page, shows a short toast when the result is "-1", and always refreshes the shared
 * adapter.
 */
package happy;

import android.widget.Toast;

import happy.model.VoiceInfo;

class PlayResultRunnable implements Runnable {
    final VoicePlayerHandler host;
    private final String result;

    PlayResultRunnable(VoicePlayerHandler host, String str) {
        this.host = host;
        result = str;
    }

    @Override
    public void run() {
        if (HistoryVoice_1.voiceAdapter != null) {
            if (HistoryVoice_1.voiceAdapter.getItems() != null && host.owner.offset < HistoryVoice_1.voiceAdapter.getItems().size()) {
                ((VoiceInfo) HistoryVoice_1.voiceAdapter.getItems().get(host.owner.offset)).playState = host.owner.page;
                // The toast is only shown when offset is inside the list, so a failed result for a
                // row that no longer exists is silent.
                if (result.equals("-1")) {
                    Toast.makeText(host.owner, "下载失败，该语音不存在", 0).show();
                }
            }
            HistoryVoice_1.voiceAdapter.notifyDataSetChanged();
        }
    }
}
