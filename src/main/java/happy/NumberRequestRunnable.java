package happy;

import android.os.Message;

import happy.application.AppStatus;
import happy.exception.NetworkException;
import happy.util.ApiClient;
import happy.util.FileNameUtil;

/**
 * Requests concern info and posts the reply string to handler as message 1261.
 */
class NumberRequestRunnable implements Runnable {
	final NumberRequestClickListener owner;
	NumberRequestRunnable(NumberRequestClickListener owner){
		this.owner=owner;
	}
	@Override
	public void run() {
		// The button is disabled before the request and is re-enabled here only if the request fails.
		owner.activity.switchButton.setClickable(false);
		FileNameUtil. getAppStatus(owner.activity);
		long pick_uid=Long.valueOf(AppStatus.defaultSettings.getUid());
		FileNameUtil. getAppStatus(owner.activity);
		String serverToken=AppStatus.defaultSettings.password;
		// The request is made only when gender is 0.
		if(owner.activity.account.gender==0){ 
		 try
			
		 {
			String s=ApiClient.getInstance().followUser(
					pick_uid,
					serverToken,
					Long.valueOf(owner.activity.otherId)		
					);
			Message msg=owner.activity.uiHandler.obtainMessage(1261, s);
			msg.sendToTarget();
		 
		 }	
		 catch (NumberFormatException e) {
			 // A non-numeric tid or a network error is printed and the button re-enabled; no message is posted.
			 e.printStackTrace();
			 owner.activity.switchButton.setClickable(true);
		 }
		 catch (NetworkException e) {
			e.printStackTrace();
			owner.activity.switchButton.setClickable(true);
		}
		}
	
		
	}

}
