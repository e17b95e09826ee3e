/*
 * Stops the refresh state of the activity's refreshView.
 */
package happy;

class ListRefreshRunnable implements Runnable {
    final HistoryVoice activity;

    ListRefreshRunnable(HistoryVoice activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.refreshView.stopRefresh();
    }
}
