package happy.view;

/**
 * Called by PullToRefreshView when its header is pulled down past the threshold and let go.
 */
public interface HeaderRefreshListener {
	void onHeaderRefresh(PullToRefreshView view);
}
