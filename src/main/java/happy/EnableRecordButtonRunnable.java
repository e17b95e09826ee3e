/*
 * Re-enables the record button; RecordTimerRunnable may post it with a one-second delay after the
 * 60-second automatic upload.
 */
package happy;

class EnableRecordButtonRunnable implements Runnable
{
	private final RecordTimerRunnable parent;

	EnableRecordButtonRunnable(RecordTimerRunnable parent) {
		this.parent = parent;
	}
	
	public void run () {
		parent.bicker.recordButton.setEnabled(true);
	}
}
