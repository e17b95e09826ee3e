/*
 * Handles a tap on one row of the voice history list: it stops any scheduled auto-scroll on the
 * hosting activity, sets the shared HistoryVoice_1.firstRun flag, logs the tapped item's URL and
 * asks the activity's resource manager to play that row.
 */
package happy;

import android.view.View;

import happy.model.VoiceInfo;
import happy.util.Logger;

class VoiceItemClickListener2 implements View.OnClickListener {
    final VoiceHistoryAdapter owner;
    private int position;

    public VoiceItemClickListener2(VoiceHistoryAdapter adapter, int pos, ViewHolder viewHolder) {
        owner = adapter;
        position = pos;
    }

    public void onClick(View v) {
        // The timer and its task are both cancelled and cleared, so no scheduled scroll runs after
        // the tap, and a second tap finds them null and skips this.
        if (owner.activity.scrollTimer != null) {
            owner.activity.scrollTimer.cancel();
            owner.activity.scrollTimer = null;
        }
        if (owner.activity.scrollTask != null) {
            owner.activity.scrollTask.cancel();
            owner.activity.scrollTask = null;
        }
        HistoryVoice_1.firstRun = true;
        Logger.print("用户点播-pos,url : " + position + ", " +
                ((VoiceInfo) owner.items.get(this.position)).url);
        if (owner.activity.voicePlayer != null) {
            owner.activity.voicePlayer.playItem(position);
        }
    }
}
