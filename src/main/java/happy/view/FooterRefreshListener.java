package happy.view;

/**
 * Called by PullToRefreshView when its footer is pulled up past the threshold and let go.
 */
public interface FooterRefreshListener {
	void onFooterRefresh(PullToRefreshView view);
}
