/*
 * On any touch, dismisses the shared full-size image dialog, posts code 1266 to the chat handler
 * and frees the placeholder bitmap.
 */
package happy.view;

import android.view.MotionEvent;
import android.view.View;

class DismissTouchListener implements View.OnTouchListener
{
	final ThumbnailClickListener owner;
	
	DismissTouchListener(ThumbnailClickListener owner)
	{
		this.owner=owner;		
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		owner.host.dialog.dismiss();
		owner.host.handler.sendMessage(owner.host.handler.obtainMessage(
				1266, null));
		if (owner.host.placeholder != null)
		{
			owner.host.imageView.setImageDrawable(null);
			owner.host.placeholder.recycle();
			owner.host.placeholder = null;
		}
		// Returning false leaves the touch unconsumed.
		return false;
	}

}
