package happy.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Lets a click that arrived mid-animation run after the animation.
 */
class ClickAfterAnimationListener implements Animation.AnimationListener
{
	final ItemClickListener2 listener;

	/**
	 * The view.
	 */
	private final View view;
	
	/**
	 * Create a new instance of ClickAfterAnimationListener.
	 */
	ClickAfterAnimationListener(ItemClickListener2 listener, View view)
	{
		this.listener = listener;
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
	 * Repeats the click once the running animation has finished.
	 */
	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Clicks the same view again so the toggle starts from a finished animation.
		view.performClick();
	}
}
