/*
 * A themed dialog where the user types how many items to exchange. ExchangeTextWatcher caps the
 * input and shows the count times ten, ExchangeConfirmClickListener hands the count to the owning
 * activity, and ExchangeCancelClickListener closes the dialog. The fields are package-visible
 * because those helpers read them directly. The views exist only after onCreate, so the helpers
 * are attached there rather than in the constructor.
 */
package happy.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import happy.R;

public class ExchangePropsDialog extends Dialog
{
	EditText countInput;
	TextView resultView;
	Context context;
	String tag = "ExchangePropsDialog";
	InputMethodManager inputManager;
	
	private Button confirmButton = null;
	private Button cancelButton = null;
	
	public ExchangePropsDialog(Context context, int theme,
			InputMethodManager inputManager)
	{
		super(context, theme);
		this.context = context;
		this.inputManager = inputManager;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_edittext_dialog);
		countInput = (EditText) findViewById(R.id.props_num);
		resultView = (TextView) findViewById(R.id.exchange_result);
		countInput.addTextChangedListener(new ExchangeTextWatcher(this));
		confirmButton = (Button) findViewById(R.id.exchange_confirm);
		confirmButton.setOnClickListener(new ExchangeConfirmClickListener(this));
		cancelButton = (Button) findViewById(R.id.exchange_cancel);
		cancelButton.setOnClickListener(new ExchangeCancelClickListener(this));
	}
}
