/*
 * Defines the hooks CallbackProgressTask calls: onStart and onEnd on the UI thread, and onRun in
 * the background.
 */
package happy.task;

public interface TaskCallback {
	public void onStart();	
	public void onRun();
	public void onEnd();
}
