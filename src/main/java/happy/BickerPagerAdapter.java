/*
 * ViewPager adapter that serves pages straight from the screen's pageViews list. Each page's key
 * object is the View itself: it is added to the container when instantiated and removed when
 * destroyed.
 */
package happy;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 页卡适配器
 * 
 *
 */
class BickerPagerAdapter extends PagerAdapter 
{
	private final HistoryBicker bicker;

	BickerPagerAdapter(HistoryBicker bicker2) {
		this.bicker = bicker2;
	}
	/**
	 * 销毁一个页卡
	 */
	public void destroyItem(View container, int position, Object object) 
	{
		((ViewPager) container).removeView((View) bicker.pageViews.get(position));
	}

	/**
	 * The page count follows pageViews size, so a change to that list must be followed by
	 * notifyDataSetChanged on this adapter.
	 */
	public int getCount() {
		return bicker.pageViews.size();
	}

	/**
	 * The default result reports every page as unchanged, so existing pages are not rebuilt on
	 * notifyDataSetChanged.
	 */
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View) bicker.pageViews.get(position));
		return bicker.pageViews.get(position);
	}

	/**
	 * Identity comparison is enough because instantiateItem returns the page view itself as the
	 * key.
	 */
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
