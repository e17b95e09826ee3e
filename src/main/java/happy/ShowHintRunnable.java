/*
 * Shows the voice list's hint picture (message 6 of VoicePlayerHandler); HideVoiceHintRunnable
 * hides it again two seconds later.
 */
package happy;

import android.view.View;

class ShowHintRunnable implements Runnable {
    final VoicePlayerHandler host;

    ShowHintRunnable(VoicePlayerHandler host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.owner.imageView.setVisibility(View.VISIBLE);
    }
}
