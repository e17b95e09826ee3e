/*
 * Pages a fixed list of guide views in order, adding a page's view to the pager when asked and
 * removing it when the pager lets it go. The view itself is the key object the pager tracks, which
 * is why isViewFromObject compares by identity.
 */
package happy.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import happy.MainActivity;

import java.util.List;

/**
 * Pages of the first-run guide. A tap on the last page opens the main screen and closes the guide.
 */
public class GuideAdapter extends PagerAdapter {

	private final List<View> pages;
	private final Activity activity;

	public GuideAdapter(List pages, Activity activity) {
		this.pages = pages;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		// Only the last page gets a click listener. Finishing the guide after starting the main
		// screen keeps back from returning to the guide.
		if (position == pages.size() - 1) {
			page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(activity, MainActivity.class));
					activity.finish();
				}
			});
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
