/*
 * Starts NumberRequestRunnable on a new thread only when the activity has an account loaded;
 * otherwise the click does nothing.
 */
package happy;

import android.view.View;

class NumberRequestClickListener implements View.OnClickListener {
	final UserInfoActivity activity;
	NumberRequestClickListener(UserInfoActivity activity)
	{
		this.activity=activity;
	}
	@Override
	public void onClick(View v) {
		if(activity.account!=null){
			new Thread(new NumberRequestRunnable(this)).start();
		}
		
	}

}
