/*
 * Switches to the account tapped in ChangeAccount's list. The busy flag ignores further taps. A
 * null item, or the account that is already active (userId equal to AppStatus.appIndex), just
 * closes the screen; otherwise isGuest is cleared and doLogin runs.
 */
package happy;

import android.view.View;
import android.widget.AdapterView;

import happy.application.AppStatus;
import happy.model.Account;

class ChangeAccountItemListener implements AdapterView.OnItemClickListener{
	final ChangeAccount owner;

	ChangeAccountItemListener(ChangeAccount paramChangeAccount){
		this.owner = paramChangeAccount;
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong){
		if (!this.owner.busy){
			this.owner.busy = true;
			ChangeAccount.currentAccount = (Account)paramAdapterView.getItemAtPosition(paramInt);
			if ((ChangeAccount.currentAccount == null) || (ChangeAccount.currentAccount.userId == AppStatus.appIndex))
				this.owner.finish();
			else{
				AppStatus.isGuest = false;
				this.owner.doLogin();
			}
		}
	}
}
