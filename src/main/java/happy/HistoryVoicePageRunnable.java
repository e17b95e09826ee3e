/*
 * Loads the next page: clearing canRefresh keeps the list near scrollOffset instead of jumping to
 * its end.
 */
package happy;

class HistoryVoicePageRunnable implements Runnable {
    final HistoryVoice_2 owner;

    HistoryVoicePageRunnable(HistoryVoice_2 historyVoice) {
        owner = historyVoice;
    }

    public void run() {
        owner.canRefresh = false;
        owner.page = owner.page + 1;
        owner.loadData();
        owner.refreshView.onHeaderRefreshComplete();
    }
}
