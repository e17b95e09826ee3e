/*
 * A timer task that first cancels and clears the activity's scrollTimer and scrollTask, so it
 * fires once. It then asks voicePlayer to load from refreshCount, the first visible row.
 */
package happy;

import java.util.TimerTask;

class AutoScrollTask extends TimerTask {
    final HistoryVoice_1 activity;

    AutoScrollTask(HistoryVoice_1 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.scrollTimer != null) {
            this.activity.scrollTimer.cancel();
            this.activity.scrollTimer = null;
        }
        if (this.activity.scrollTask != null) {
            this.activity.scrollTask.cancel();
            this.activity.scrollTask = null;
        }
        if (this.activity.voicePlayer != null) {
            // Exceptions from loadFrom are printed and swallowed.
            try {
                this.activity.voicePlayer.loadFrom(this.activity.refreshCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
