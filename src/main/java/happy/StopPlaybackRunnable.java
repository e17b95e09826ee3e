/*
 * Runnable form of stopRecord(true), so the call can be posted to a handler with a delay.
 */
package happy;

class StopPlaybackRunnable implements Runnable 
{
	private final HistoryBicker bicker;

	StopPlaybackRunnable(HistoryBicker bicker2) {
		this.bicker = bicker2;
	}
	
	public void run () {
		bicker.stopRecord(true);
	}
}
