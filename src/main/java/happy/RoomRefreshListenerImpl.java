/*
 * Answers a chat room pull-to-refresh by posting a LoadMoreRunnable to the refresh view with a 200
 * ms delay, so loading runs later on the view's thread.
 */
package happy;

import happy.view.PullToRefreshListener;
import happy.view.PullToRefreshViewRoom;

class RoomRefreshListenerImpl implements PullToRefreshListener {

    final ChatRoom owner;

    RoomRefreshListenerImpl(final ChatRoom owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh(PullToRefreshViewRoom view) {
        owner.refreshView.postDelayed(new LoadMoreRunnable(RoomRefreshListenerImpl.this), 200);
    }
}
