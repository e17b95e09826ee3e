/*
 * Copies the owner's page value into the selected item's playState, refreshes the shared adapter,
 * then scrolls the list so the selected row sits at the top.
 */
package happy;

import android.os.Build;

import happy.model.VoiceInfo;

class ScrollToPositionRunnable implements Runnable {
    final VoicePlayerHandler host;

    ScrollToPositionRunnable(VoicePlayerHandler host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (HistoryVoice_1.voiceAdapter != null) {
            // Both checks are needed: items may be null, and a selectedIndex past the end would
            // throw.
            if (HistoryVoice_1.voiceAdapter.getItems() != null && host.owner.selectedIndex < HistoryVoice_1.voiceAdapter.getItems().size()) {
                ((VoiceInfo) HistoryVoice_1.voiceAdapter.getItems().get(host.owner.selectedIndex)).playState = host.owner.page;
            }
            HistoryVoice_1.voiceAdapter.notifyDataSetChanged();
        }

        // The scroll call depends on API level: from 11 it animates and pins the row to the top,
        // from 8 it only animates until the row is visible, and before 8 it jumps without
        // animation.
        if (Build.VERSION.SDK_INT >= 11) {
            host.owner.listView.smoothScrollToPositionFromTop(host.owner.selectedIndex, 0);
        } else if (Build.VERSION.SDK_INT >= 8) {
            host.owner.listView.smoothScrollToPosition(host.owner.selectedIndex);
        } else {
            host.owner.listView.setSelectionFromTop(host.owner.selectedIndex, 0);
        }
    }
}
