/*
 * Handles a load-more request. When videoUrl is blank it advances pageIndex and reloads; otherwise
 * it shows a short toast. Either way it ends the load-more state.
 */
package happy;

import android.widget.Toast;

class LoadMoreVoicesRunnable implements Runnable {
    final HistoryVoice_1 activity;

    LoadMoreVoicesRunnable(HistoryVoice_1 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.videoUrl.trim().length() == 0) {
            this.activity.pageIndex = this.activity.pageIndex + 1;
            this.activity.loadData();
        } else {
            Toast.makeText(this.activity, "没有更多语音可供加载", 0).show();
        }
        this.activity.refreshView.onFooterRefreshComplete();
    }
}
