/*
 * Submits the exchange count. A non-empty count field sends its text as message 1 to the handler
 * of the dialog's context, which must be an ExchangePropsActivity, then hides the keyboard and
 * dismisses the dialog. An empty field only shows a toast and leaves the dialog open.
 */
package happy.view;

import android.view.View;
import android.widget.Toast;

import happy.ExchangePropsActivity;
import happy.util.Logger;

class ExchangeConfirmClickListener implements View.OnClickListener
{
	final ExchangePropsDialog dialog;
	
	ExchangeConfirmClickListener(ExchangePropsDialog dialog)
	{
		this.dialog=dialog;		
	}
	
	@Override
	public void onClick(View v)
	{
		if (dialog.countInput.getText().toString() != null
				&& !dialog.countInput.getText().toString().equals(""))
		{
			Logger.debug(dialog.tag, "props_num.getText(): "
					+ dialog.countInput.getText());
			((ExchangePropsActivity) dialog.context).getHandler().obtainMessage(1,
					dialog.countInput.getText().toString())
					.sendToTarget();
			if (dialog.inputManager.isActive())
			{
				dialog.inputManager.hideSoftInputFromWindow(
						dialog.countInput.getWindowToken(), 0);
			}
			dialog.dismiss();
		}
		else
		{
			Toast.makeText(dialog.context, "请输入要兑换的个数",
					Toast.LENGTH_SHORT).show();
		}
	}
}
