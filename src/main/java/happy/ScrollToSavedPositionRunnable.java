/*
 * Scrolls the owner's list to the row stored in scrollState and places it at the top. It chooses
 * the scroll call by API level, the same way ScrollToPositionRunnable does for the selected row.
 */
package happy;

import android.os.Build;

class ScrollToSavedPositionRunnable implements Runnable {
    final VoicePlayerHandler host;

    ScrollToSavedPositionRunnable(VoicePlayerHandler host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (Build.VERSION.SDK_INT >= 11) {
            host.owner.listView.smoothScrollToPositionFromTop(host.owner.scrollState, 0);
        } else if (Build.VERSION.SDK_INT >= 8) {
            host.owner.listView.smoothScrollToPosition(host.owner.scrollState);
        } else {
            host.owner.listView.setSelectionFromTop(host.owner.scrollState, 0);
        }
    }
}
