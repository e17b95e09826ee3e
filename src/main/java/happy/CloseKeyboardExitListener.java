/*
 * Hides the soft keyboard when the input method is active, then finishes the activity.
 */
package happy;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class CloseKeyboardExitListener implements View.OnClickListener {
	final UserInfoActivity activity;
	CloseKeyboardExitListener(UserInfoActivity activity){
		this.activity=activity;
	}
	@Override
	public void onClick(View v) {
		// Any exception here, such as from getCurrentFocus returning null, is printed and ignored,
		// so finish below still runs.
		try {  
			if (activity.inputManager.isActive()){  
				activity.  inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);         
				activity.inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    
			}  
		} catch (Exception e) {  
			e.printStackTrace();  
		}  
		activity.finish();
	}

}
