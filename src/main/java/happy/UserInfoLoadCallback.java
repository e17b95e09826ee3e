/*
 * Loads a user profile in two phases: onRun fetches it through ApiClient into result, and onEnd
 * updates the activity from it. result holds null for network error code -1, a String hint for
 * other errors, or an Account on success, and onEnd branches on that type. onRun has to finish
 * before onEnd, since result is the only state they share.
 */
package happy;

import android.widget.Toast;

import happy.application.AppStatus;
import happy.exception.NetworkException;
import happy.model.Account;
import happy.task.TaskCallback;
import happy.util.ApiClient;
import happy.util.FileNameUtil;
import happy.util.Logger;

class UserInfoLoadCallback implements TaskCallback {
	final UserInfoActivity activity;
	private Object result;
	UserInfoLoadCallback(UserInfoActivity activity){
		this.activity=activity;
	}
	@Override
	public void onStart() {
		
	}

	@Override
	public void onRun() {
		try {
			FileNameUtil. getAppStatus(activity);
			
			
			long pick_uid=Long.valueOf(AppStatus.defaultSettings.getUid());
			long tid;
			// With inType 2 the target is otherId; with any other value the caller's own uid is
			// used as both viewer and target.
			if(activity.inType==2)
			{
				 tid=Long.valueOf(activity.otherId);
			}else
			{
				tid=pick_uid;
			}	 
			
			Logger.info("UserInfoActivity", "tid："+String.valueOf(tid));
			result=ApiClient.getInstance().getUserInfo(pick_uid,tid);
		} catch (NetworkException e) {
			if(e.getCode().equals("-1")){
				result=null;
			}else{
				result=e.getHint();
			}
		}
		
	}

	@Override
	public void onEnd() {
		// Any exception while updating the views is only printed, so onEnd itself never throws.
		try {
			if(result==null){
				Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}else{
				if(result instanceof String){
					Toast.makeText(activity, (String)result, Toast.LENGTH_SHORT).show();
				}else{
					activity. account =(Account) result;		
					Logger.info("UserInfoActivity", "user："+activity. account.toString());
					
					// For inType 2, gender 1 or 2 locks the button, each with its own background.
					// Gender 0 leaves it clickable, which is the only case in which
					// NumberRequestRunnable sends a follow request.
					if(activity.inType==2){
						if(activity. account.gender==1){
							activity.switchButton. setBackgroundResource(R.drawable.personage_common_btn_focus_on_his);
							activity.switchButton. setClickable(false);
						}else if(activity. account.gender==2){
							activity.switchButton. setBackgroundResource(R.drawable.personage_common_btn_focus_on_her);
							activity.switchButton.setClickable(false);
						}	
					}
					activity.loadHeadImage(activity.inType);
					activity.showUserInfo(activity.account);  
				}
		
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
