/*
 * Every 300 ms this runnable reads the recorder's amplitude, passes it to setVolumeIcon when it is
 * not negative, then reposts volumeRunnable.
 */
package happy;

// 定时读取录音音量并更新音量图标
class ScrollSyncRunnable implements Runnable 
{
	private final HistoryBicker bicker;

	ScrollSyncRunnable(HistoryBicker bicker2) {
		this.bicker = bicker2;
	}
	
	public void run () {
		int amp = bicker.recorder.getAmplitude();
		if (amp >= 0) {
			bicker.setVolumeIcon(amp);
		}
		bicker.recordHandler.postDelayed(bicker.volumeRunnable, 300);
	}
}
