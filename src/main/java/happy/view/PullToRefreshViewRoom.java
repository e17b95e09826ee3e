package happy.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The chat room's message list holder: a PullToRefreshView pulled from the top only, which loads
 * older messages.
 */
public class PullToRefreshViewRoom extends PullToRefreshView {

	public PullToRefreshViewRoom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHeaderRefreshListener(final PullToRefreshListener listener) {
		setOnHeaderRefreshListener(new HeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				listener.onRefresh(PullToRefreshViewRoom.this);
			}
		});
	}

	public void onRefreshComplete() {
		onHeaderRefreshComplete();
	}
}
