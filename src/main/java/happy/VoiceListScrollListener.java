/*
 * Tracks which rows are on screen and, after a scroll ends, decides whether to schedule a return
 * to the selected row. onScroll records the visible range and drops any pending timer. Once the
 * list is idle, onScrollStateChanged schedules a timer if selectedIndex is off screen, and
 * otherwise sets firstRun.
 */
package happy;

import android.widget.AbsListView;

class VoiceListScrollListener implements AbsListView.OnScrollListener {
    final HistoryVoice_1 activity;

    VoiceListScrollListener(HistoryVoice_1 activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.activity.refreshCount = firstVisibleItem;
        // Last visible index: with first 10 and 5 visible this gives 14, clamped to totalItemCount
        // - 1.
        this.activity.loadCount = (firstVisibleItem + visibleItemCount) - 1;
        if (this.activity.loadCount >= totalItemCount) {
            this.activity.loadCount = totalItemCount - 1;
        }
        if (this.activity.scrollTimer != null) {
            this.activity.scrollTimer.cancel();
            this.activity.scrollTimer = null;
        }
        if (this.activity.scrollTask != null) {
            this.activity.scrollTask.cancel();
            this.activity.scrollTask = null;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 0 is SCROLL_STATE_IDLE and 1 is SCROLL_STATE_TOUCH_SCROLL; a fling (2) changes nothing.
        if (scrollState == 0) {
            if (this.activity.selectedIndex < this.activity.refreshCount || this.activity.selectedIndex > this.activity.loadCount) {
                HistoryVoice_1.scheduleTimer(this.activity, 5);
            } else {
                HistoryVoice_1.firstRun = true;
            }
        } else if (scrollState == 1) {
            HistoryVoice_1.firstRun = false;
        }
    }
}
