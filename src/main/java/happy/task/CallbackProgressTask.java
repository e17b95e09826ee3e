/*
 * Runs a TaskCallback's onRun off the UI thread while a LoadingDialog is on screen, calling
 * onStart before it and onEnd after it. The dialog is dismissed on normal completion or on
 * cancellation. Any exception from onRun is logged and swallowed, so onEnd is still called.
 */
package happy.task;

import android.app.Activity;
import android.os.AsyncTask;

import happy.util.Logger;
import happy.view.LoadingDialog;

public class CallbackProgressTask extends AsyncTask{
	
	private TaskCallback callback;
	private Activity activity;
	private LoadingDialog progressDialog;
	
	public CallbackProgressTask(Activity activity,  TaskCallback callback){
		this.activity = activity;
		setCallback(callback);
		
		// The dialog is shown when the task is built, not in onPreExecute, so it appears even
		// before execute is called. The constructor must therefore run on the UI thread with a
		// live Activity.
		showProgress("正在加载数据...");
	}
	
	/**
	 * With showDefaultProgress false no dialog is created, and both dismiss steps are skipped
	 * because progressDialog stays null.
	 */
	public CallbackProgressTask(Activity activity,  TaskCallback callback, boolean showDefaultProgress){
		this.activity = activity;
		setCallback(callback);
		if(showDefaultProgress)
			showProgress("正在加载数据...");
	}

	protected Object runBackground( Void ...params ){
		if( callback != null ){
			try{
				callback.onRun();
			}catch(Exception e){
				Logger.error("AsyncCallBackTask", "doInBackground error");	
			}
		}
		Logger.debug("AsyncCallBackTask", "doInBackground");
		return null;
	}
	
	public void setCallback(TaskCallback callback){
		this.callback = callback;
	}
	
	protected void showProgress(String text){
		progressDialog = null;
		progressDialog = new LoadingDialog(activity, text);
		progressDialog.show();
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return runBackground();
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		Logger.debug("AsyncCallBackTask", "onCancelled");
		if(progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		Logger.debug("AsyncCallBackTask", "onPostExecute");
		if( callback != null )
			callback.onEnd();
		if(progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Logger.debug("AsyncCallBackTask", "onPreExecute");
		if( callback != null )
			callback.onStart();
	}

}
