/*
 * Defines the same three hooks, called by CallbackTask in the same order and on the same threads.
 */
package happy.task;

public interface TaskListener {
	public void onStart();	
	public void onRun();
	public void onEnd();
}
