package happy.view;

/**
 * Called by PullToRefreshViewRoom when it is pulled down past the threshold and let go.
 */
public interface PullToRefreshListener {
	void onRefresh(PullToRefreshViewRoom view);
}
