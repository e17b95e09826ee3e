/*
 * Dismisses the popup it was created with when the close icon is tapped.
 */
package happy.view;

import android.view.View;

class PopupDismissClickListener implements View.OnClickListener
{
	final ActionPopupWindow popup;
	
	PopupDismissClickListener(ActionPopupWindow popup)
	{
		this.popup=popup;		
	}
	
	@Override
	public void onClick(View view)
	{
		popup.dismiss();
	}
}
