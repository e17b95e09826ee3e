/*
 * Stops the refresh state of the activity's refreshView.
 */
package happy;

class ListRefreshRunnable implements Runnable {
    final HistoryVoice_1 activity;

    ListRefreshRunnable(HistoryVoice_1 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.refreshView.onHeaderRefreshComplete();
    }
}
