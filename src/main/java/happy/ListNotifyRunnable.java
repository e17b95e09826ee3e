/*
 * Refreshes the shared history adapter and smoothly scrolls the owner's list to its last row; it
 * does nothing when no adapter is shared.
 */
package happy;

class ListNotifyRunnable implements Runnable {
    final VoicePlayerHandler host;

    ListNotifyRunnable(VoicePlayerHandler host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (HistoryVoice_1.voiceAdapter != null) {
            HistoryVoice_1.voiceAdapter.notifyDataSetChanged();
            host.owner.listView.smoothScrollToPosition(HistoryVoice_1.voiceAdapter.getCount() - 1);
        }
    }
}
