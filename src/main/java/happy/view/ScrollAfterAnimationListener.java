/*
 * Runs after an item animation and, when its stored position is 0 and the adapter's parentView is
 * a ListView, smooth-scrolls that list by the animated view's bottom offset over the adapter's
 * animation duration. Start and repeat callbacks do nothing.
 */
package happy.view;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListView;

/**
 * <p/>
 * Description: 动画播放结束后的监听器
 * </p>
 */
class ScrollAfterAnimationListener implements Animation.AnimationListener
{
	final ChatAdapter adapter;

	private final int position;
	
	private final View view;
	
	/**
	 * Create a new instance of ScrollAfterAnimationListener.
	 */
	ScrollAfterAnimationListener(ChatAdapter adapter, int position, View view)
	{
		this.adapter = adapter;
		this.position = position;
		this.view = view;
	}
	
	@Override
	public void onAnimationStart(Animation animation)
	{
	
	}
	
	@Override
	public void onAnimationRepeat(Animation animation)
	{
	
	}
	
	/**
	 * Scrolls the list when the item is hidden or sits at the list's bottom edge.
	 */
	@Override
	public void onAnimationEnd(Animation animation)
	{
		if (position == 0)
		{
			if (adapter.parentView instanceof ListView)
			{
				ListView listView = (ListView) adapter.parentView;
				int dis = view.getBottom();
				Rect listRect = new Rect();
				// getGlobalVisibleRect returns false when no part of the view is on screen, which
				// triggers the scroll directly.
				boolean result = view.getGlobalVisibleRect(listRect);
				Rect parentRect = new Rect();
				listView.getGlobalVisibleRect(parentRect);
				if (!result)
					listView.smoothScrollBy(dis, adapter.getAnimDuration());
				else
				{
					// Equal bottoms mean the view's visible part reaches the list's lower edge.
					if (parentRect.bottom == listRect.bottom)
						listView.smoothScrollBy(dis, adapter.getAnimDuration());
				}
			}
		}
	}
}
