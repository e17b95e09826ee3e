/*
 * Closes the popup when a touch is released above the top of pop_layout, comparing the event's y
 * with that view's top. Returning true consumes every touch on the content view.
 */
package happy.view;

import android.view.MotionEvent;
import android.view.View;

import happy.R;

class PopupTouchListener implements View.OnTouchListener
{
	final ActionPopupWindow popup;
	
	PopupTouchListener(ActionPopupWindow popup)
	{
		this.popup=popup;		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		View layout = popup.contentView.findViewById(R.id.pop_layout);
		int top = layout.getTop();
		int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if (y < top)
			{
				popup.dismiss();
			}
		}
		return true;
	}
}
