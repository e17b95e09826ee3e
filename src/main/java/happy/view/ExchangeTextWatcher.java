/*
 * Keeps the exchange count at no more than 10000 and mirrors it, multiplied by ten, into the
 * result view. onTextChanged stores the new text, and afterTextChanged, which the framework calls
 * next, checks it.
 */
package happy.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import happy.util.Logger;

class ExchangeTextWatcher implements TextWatcher
{
	private CharSequence lastText;
	private int selectionStart, selectionEnd;
	final ExchangePropsDialog dialog;
	
	ExchangeTextWatcher(ExchangePropsDialog dialog)
	{
		this.dialog=dialog;
	}
	
	@Override
	public void afterTextChanged(Editable editable)
	{
		selectionStart = dialog.countInput.getSelectionStart();
		selectionEnd = dialog.countInput.getSelectionEnd();
		// Five digits with a value over 10000, or any six digits, fail the check. For "10001"
		// (length 5, value 10001), the character just before the cursor is deleted; "9999" passes
		// untouched.
		if (lastText.length() > 4
				&& (lastText.length() > 5 || Integer.valueOf(lastText.toString()) > 10000))
		{
			Toast.makeText(dialog.context, "一次最多只能兑换10000个幸运亲亲",
					Toast.LENGTH_SHORT).show();
			editable.delete(selectionStart - 1, selectionEnd);
			int tempSelection = selectionStart;
			dialog.countInput.setText(editable);
			dialog.countInput.setSelection(tempSelection);
		}
		Logger.debug(dialog.tag, "变化后幸运" + dialog.countInput.getText().toString() + "个");
		if (dialog.countInput.getText().toString() != null
				&& !dialog.countInput.getText().toString().equals(""))
		{
			// For "25" the result view shows "250", and an empty field shows "0".
			long result = Long.valueOf(dialog.countInput.getText()
					.toString()) * 10;
			dialog.resultView.setText(String.valueOf(result));
		}
		else
		{
			dialog.resultView.setText("0");
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
		Logger.debug(dialog.tag, "变化前幸运" + dialog.countInput.getText().toString() + "个");
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		lastText = s;
	}

}
