/*
 * Tells the refresh view that its footer refresh has finished.
 */
package happy;

class HistoryVoiceRefreshRunnable implements Runnable {
    final HistoryVoice_2 owner;

    HistoryVoiceRefreshRunnable(HistoryVoice_2 historyVoice) {
        owner = historyVoice;
    }

    public void run() {
        owner.refreshView.onFooterRefreshComplete();
    }
}
