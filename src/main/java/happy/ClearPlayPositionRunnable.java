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
        if (HistoryVoice_1.voiceAdapter != null) {
            // A negative selectedIndex is rejected here, so -1 leaves every row untouched.
            if (HistoryVoice_1.voiceAdapter.getItems() != null && host.owner.selectedIndex < HistoryVoice_1.voiceAdapter.getItems().size() && host.owner.selectedIndex >= 0) {
                ((VoiceInfo) HistoryVoice_1.voiceAdapter.getItems().get(host.owner.selectedIndex)).playState = -1;
            }
            HistoryVoice_1.voiceAdapter.notifyDataSetChanged();
        }
    }
}
