/*
 * Marks the selected item as not playing by setting its playState to -1, then refreshes the shared
 * adapter so that row is drawn without the play animation.
 */
package happy;

import happy.model.VoiceInfo;

class ClearPlayPositionRunnable implements Runnable {
    final VoicePlayerHandler host;

    ClearPlayPositionRunnable(VoicePlayerHandler host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (HistoryVoice.sharedState != null) {
            // A negative selectedIndex is rejected here, so -1 leaves every row untouched.
            if (HistoryVoice.sharedState.getItems() != null && host.owner.selectedIndex < HistoryVoice.sharedState.getItems().size() && host.owner.selectedIndex >= 0) {
                ((VoiceInfo) HistoryVoice.sharedState.getItems().get(host.owner.selectedIndex)).playState = -1;
            }
            HistoryVoice.sharedState.notifyDataSetChanged();
        }
    }
}
