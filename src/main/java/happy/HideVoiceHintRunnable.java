/*
 * Hides the voice list's hint picture that ShowHintRunnable showed (VoicePlayerHandler's
 * counterpart of ChatRoom's HideHintRunnable).
 */
package happy;

import android.view.View;

class HideVoiceHintRunnable implements Runnable {
    final VoicePlayerHandler host;

    HideVoiceHintRunnable(VoicePlayerHandler host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.owner.imageView.setVisibility(View.GONE);
    }
}
