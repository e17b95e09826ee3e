/*
 * Submits a password change for the current user. The first HashMap passed to execute supplies
 * "key", "oldpwd" and "newpwd"; both passwords are encrypted with Des2Code, and the account id
 * comes from AppStatus.defaultSettings. The server reply, or a NetworkException hint, reaches
 * onPostExecute, which turns it into a toast. On code 4 it updates the in-memory password, writes
 * a login record under AppStatus.lock and finishes the Activity.
 */
package happy.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.exception.NetworkException;
import happy.util.ApiClient;
import happy.util.Des2Code;
import happy.util.Logger;
import happy.view.LoadingDialog;

import java.util.HashMap;

public class ChangePasswordTask extends AsyncTask{

	
	private Activity activity;
	private LoadingDialog progressDialog;
	private happy.db.ChatDatabase database = null;
	
	private String key;
	private String oldPassword;
	private String newPassword;
	private String accountId;
	
	public ChangePasswordTask(Activity activity){
		this.activity = activity;
	}

	private AppStatus getAppStatus(){
		AppStatus appStatus = null;
		try{
			appStatus = (AppStatus)activity.getApplicationContext();
		}catch(Exception e){e.printStackTrace();}
		return appStatus;
	}
	
	protected Object changePassword(HashMap ...params) {
		Object result = null;
		try {
			key = (String)params[0].get("key");
			oldPassword = (String) params[0].get("oldpwd");
			newPassword = (String) params[0].get("newpwd");
			getAppStatus();
			accountId = AppStatus.defaultSettings.getUserId();
			
			result = ApiClient.getInstance().changePassword( key, Des2Code.encrypt(oldPassword), Des2Code.encrypt(newPassword), accountId );
		} catch (NetworkException e) {
			result = e.getHint();
			Logger.error( "AsyncChangePwdTask", "::::" + result);
		}
		return result;
	}
	
	protected void showProgress( ){
		if( progressDialog == null )
			progressDialog = new LoadingDialog(activity, "正在提交,请稍候…");
		progressDialog.show();
	}
	
	protected void saveUserInfo(){
		synchronized (AppStatus.lock) {
			try{
				database = new happy.db.ChatDatabase(activity);
				database.open();
				Logger.error("AsyncChangePwdTask", "更新用户信息:" + database.insertLogin(accountId, this.newPassword, AppStatus.appIndex, 0, System.currentTimeMillis(), System.currentTimeMillis())) ;
			}catch(Exception e){
			}
			database.close();
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Arrays.copyOf retypes the Object[] varargs as HashMap[] so changePassword can index
		// params[0]. A non-HashMap argument makes the copy throw ArrayStoreException.
		return changePassword(java.util.Arrays.copyOf(params, params.length, HashMap[].class));
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		if( result == null  ){
			Toast.makeText(activity, "更新密码失败...", Toast.LENGTH_SHORT).show(); 
		}else{
			
			String notice = null;
			int ret = 0;
			// A result that parses as an integer selects a case. Any other text, such as a network
			// hint, becomes the notice and leaves ret at 0, so the default branch keeps that text.
			// For example, "3" gives the wrong-old-password message.
			try{
				ret = Integer.parseInt(String.valueOf(result));
			}catch(Exception e){
				notice = String.valueOf(result);
			}
			
			switch (ret) {
			case 1:
				notice = "用户不存在...";
				break;
			case 2:
				notice = "加密串不符合...";
				break;
			case 3:
				notice = "原密码有误 ...";
				break;
			case 4:
				notice = "更新密码成功...";
				getAppStatus().defaultSettings.password = newPassword;
				saveUserInfo();
				break;

			default:
				// This branch is reached by unparsed text, whose notice is already set, or by an
				// unlisted number such as 0 or 5, which gets the fixed fallback message.
				if( notice == null ) notice = "参数不齐...";
				break;
			}
			Toast.makeText(activity, notice, Toast.LENGTH_SHORT).show();  
			// Only code 4 closes the screen, and it does so after the toast has been queued.
			if( ret == 4 ){
				activity.finish(); 
			}
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showProgress( );
	}
}
