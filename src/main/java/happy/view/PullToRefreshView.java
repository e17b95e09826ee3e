/*
 * Moves the whole column by changing only the header's top margin: -barHeight hides both bars, 0
 * shows the header, and -2 × barHeight lifts the content so the footer shows.
 * onInterceptTouchEvent takes over a drag only when it points toward an edge the content has
 * reached and that side has a listener. onTouchEvent then follows the finger, and on release
 * either starts a refresh or snaps back. While a refresh runs, both handlers return false until
 * the matching complete method is called.
 */
package happy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Holds one scrolling view (a list, grid or scroll view, from the layout) between a header and a
 * footer that sit outside the visible area. Pulling the content down while it is at its top shows
 * the header; let go past the header's height, the header listener is called and the header stays
 * until onHeaderRefreshComplete. Pulling up at the bottom does the same with the footer. A side
 * whose listener is not set is not pulled.
 */
public class PullToRefreshView extends LinearLayout {

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private TextView headerView;
	private TextView footerView;
	/**
	 * 50 density-independent pixels, e.g. 100 pixels at density 2; both bars have this height.
	 */
	private int barHeight;
	private View content;
	private float lastY;
	private int pullState = PULL_NONE;
	private boolean refreshing = false;
	private HeaderRefreshListener headerListener;
	private FooterRefreshListener footerListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		barHeight = (int) (50 * getResources().getDisplayMetrics().density);
		headerView = makeBar(context, "下拉刷新");
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		// A negative top margin of one bar height pushes the header just above the view's top
		// edge.
		params.topMargin = -barHeight;
		addView(headerView, 0, params);
	}

	private TextView makeBar(Context context, String text) {
		TextView bar = new TextView(context);
		bar.setText(text);
		bar.setGravity(Gravity.CENTER);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		footerView = makeBar(getContext(), "上拉加载更多");
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
		// After inflation the children are the header, the layout's own views, then the footer, so
		// a count above 2 makes index 1 the content. Without such a child, content stays null and
		// both edge checks report true.
		if (getChildCount() > 2) {
			content = getChildAt(1);
		}
	}

	public void setOnHeaderRefreshListener(HeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(FooterRefreshListener listener) {
		footerListener = listener;
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) headerView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int margin) {
		LayoutParams params = (LayoutParams) headerView.getLayoutParams();
		params.topMargin = margin;
		headerView.setLayoutParams(params);
	}

	private boolean contentAtTop() {
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			View first = list.getChildAt(0);
			// An empty list counts as being at its top; otherwise the first item must be visible
			// and not scrolled above the top padding.
			return first == null
					|| (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		if (content instanceof ScrollView) {
			return content.getScrollY() <= 0;
		}
		return true;
	}

	private boolean contentAtBottom() {
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			View last = list.getChildAt(list.getChildCount() - 1);
			return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight());
		}
		if (content instanceof ScrollView) {
			View child = ((ScrollView) content).getChildAt(0);
			return child == null || child.getMeasuredHeight() <= content.getHeight() + content.getScrollY();
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (refreshing) {
			return false;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stores where the finger went down, so the first move can tell the drag's direction.
			lastY = e.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getRawY() - lastY;
			if (dy > 0 && headerListener != null && contentAtTop()) {
				pullState = PULL_DOWN;
				return true;
			}
			if (dy < 0 && footerListener != null && contentAtBottom()) {
				pullState = PULL_UP;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (refreshing) {
			return false;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = e.getRawY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getRawY() - lastY;
			lastY = e.getRawY();
			// The margin moves half the finger's distance. With barHeight 100, a 240-pixel pull
			// down takes it from -100 to 20, past 0, so the release text shows.
			int margin = getHeaderTopMargin() + (int) (dy / 2);
			if (pullState == PULL_DOWN) {
				margin = Math.max(margin, -barHeight);
				headerView.setText(margin >= 0 ? "松开刷新" : "下拉刷新");
				setHeaderTopMargin(margin);
			} else if (pullState == PULL_UP) {
				// Pulling up only lowers the margin below -barHeight; the footer is fully shown at
				// -2 × barHeight.
				margin = Math.min(margin, -barHeight);
				footerView.setText(margin <= -2 * barHeight ? "松开加载" : "上拉加载更多");
				setHeaderTopMargin(margin);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int top = getHeaderTopMargin();
			// Only a pull that reached its threshold starts a refresh and holds the bar open. Any
			// other release, including one with no pull at all, snaps back to -barHeight.
			if (pullState == PULL_DOWN && top >= 0) {
				refreshing = true;
				setHeaderTopMargin(0);
				headerView.setText("正在刷新...");
				headerListener.onHeaderRefresh(this);
			} else if (pullState == PULL_UP && top <= -2 * barHeight) {
				refreshing = true;
				setHeaderTopMargin(-2 * barHeight);
				footerView.setText("正在加载...");
				footerListener.onFooterRefresh(this);
			} else {
				setHeaderTopMargin(-barHeight);
			}
			pullState = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(e);
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
		headerView.setText("下拉刷新");
		setHeaderTopMargin(-barHeight);
	}

	/**
	 * Both complete methods reset the header margin, because the footer is also shown by moving
	 * the header.
	 */
	public void onFooterRefreshComplete() {
		refreshing = false;
		footerView.setText("上拉加载更多");
		setHeaderTopMargin(-barHeight);
	}
}
