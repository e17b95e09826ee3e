/*
 * Opens Login from ChangeAccount to add a new account, passing new_account set to true and
 * com_from set to 2.
 */
package happy;

import android.content.Intent;
import android.view.View;

class ChangeAccountLoginListener implements View.OnClickListener{
	final ChangeAccount changeAccount;

	ChangeAccountLoginListener(ChangeAccount paramChangeAccount){
		this.changeAccount = paramChangeAccount;
	}

	@Override
	public void onClick(View paramView){
		Intent localIntent = new Intent();
		localIntent.putExtra("new_account", true);
		localIntent.putExtra("com_from", 2);
		localIntent.setClass(this.changeAccount, Login.class);
		this.changeAccount.startActivity(localIntent);
	}
}
