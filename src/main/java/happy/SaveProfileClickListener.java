/*
 * Validates the profile form and, if the checks pass, fills the shared UserInfoActivity.userParams
 * map and submits it with a new UserInfoSubmitTask. It first hides the keyboard, then checks in
 * order that the nickname is not blank, that an account is loaded, that the nickname width is
 * within the limit for the account level, and the birth year. Each failed check shows a single
 * toast and stops there.
 */
package happy;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.task.UserInfoSubmitTask;
import happy.util.FileNameUtil;

import java.util.HashMap;

class SaveProfileClickListener implements View.OnClickListener {
	final UserInfoActivity activity;
	SaveProfileClickListener(UserInfoActivity activity){
		this.activity=activity;
	}
	@Override
	public void onClick(View v) {
		// A keyboard failure, such as no focused view, is printed and ignored, so validation still
		// runs.
		try {  
		if (activity.inputManager.isActive()){  
			activity.  inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);         
			activity.inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    
		}  
		} catch (Exception e) {  
		e.printStackTrace();  
		}  
		if(TextUtils.isEmpty(activity. nicknameEdit.getText().toString().trim())){
			Toast.makeText(activity, activity.getString(R.string.err_nickname_empty), Toast.LENGTH_SHORT).show();
		}else if(activity.account!=null){
			// Level 10 and below allow a rounded measured width of 10, and higher levels allow 20.
			// At level 5 a width of 10.4 rounds to 10 and passes, while 10.5 rounds to 11 and is
			// rejected.
			if(activity.account.level<=10
			&&Math.round(FileNameUtil.textWidth(activity. nicknameEdit.getText().toString().trim()))>10){
				Toast.makeText(activity, activity.getString(R.string.err_nickname_length_max), Toast.LENGTH_SHORT).show();
			}else if(activity.account.level>10 &&Math.round(FileNameUtil.textWidth(activity. nicknameEdit.getText().toString().trim()))>20){
				Toast.makeText(activity, activity.getString(R.string.err_nickname_vip_length_max), Toast.LENGTH_SHORT).show();
			}else if(activity.birthYear>2005){
				Toast.makeText(activity, activity.getString(R.string.err_birthday_future), Toast.LENGTH_SHORT).show();
			}else{

				// map and UserInfoActivity.userParams are the same object, so all puts below land
				// in one map, next to any birthday stored by the date listener.
				HashMap<String, Object> map = UserInfoActivity.userParams;
				AppStatus appContext = (AppStatus)activity.getApplicationContext();
				map.put("uid", Long.valueOf(AppStatus.defaultSettings.getUid()));
				UserInfoActivity.userParams.put("gender", activity.genderText.getText().toString().trim());
				UserInfoActivity.userParams.put("screen_name", activity.nicknameEdit.getText().toString().trim());
				UserInfoActivity.userParams.put("province", activity.regionText.getText().toString().trim());
				UserInfoActivity.userParams.put("city",activity.signText.getText().toString().trim());
				UserInfoActivity.userParams.put("headimg",activity.headImagePath);
				// A submit that is still running is cancelled, and only the newest task is kept in
				// submitTask.
				if (activity.submitTask != null && activity.submitTask.getStatus() == AsyncTask.Status.RUNNING) 
					activity.submitTask.cancel(true); 
				activity.submitTask = new UserInfoSubmitTask(activity);
				activity.submitTask.execute(UserInfoActivity.userParams);  

			}

		}else{
			Toast.makeText(activity, activity.getString(R.string.err_get_info_empty), Toast.LENGTH_SHORT).show();
		}
		
	}

}
