/*
 * Closes the exchange dialog, first hiding the soft keyboard through the count field's window
 * token when the input method is active.
 */
package happy.view;

import android.view.View;

class ExchangeCancelClickListener implements View.OnClickListener
{
	final ExchangePropsDialog dialog;
	
	ExchangeCancelClickListener(ExchangePropsDialog dialog)
	{
		this.dialog=dialog;		
	}
	
	@Override
	public void onClick(View v)
	{
		if (dialog.inputManager.isActive())
		{
			dialog.inputManager.hideSoftInputFromWindow(
					dialog.countInput.getWindowToken(), 0);
		}
		dialog.dismiss();
	}
}
