/*
 * Runs the same start, run and end sequence as the progress variant, but with a TaskListener and
 * no dialog or logging. An exception thrown by onRun is not caught here.
 */
package happy.task;

import android.os.AsyncTask;

public class CallbackTask extends AsyncTask{
	
	private TaskListener listener;

	public CallbackTask(TaskListener listener){
		setListener(listener);
	}

	/**
	 * With a null listener the task does nothing and returns null.
	 */
	protected Object runBackground( Void ...params ){
		if( listener != null ){
			listener.onRun();
		}
		return null;
	}
	
	public void setListener(TaskListener listener){
		this.listener = listener;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return runBackground();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if( this.listener != null )
			listener.onEnd();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if( this.listener != null )
			listener.onStart();
	}

}
