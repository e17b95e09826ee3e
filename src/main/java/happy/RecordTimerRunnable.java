/*
 * Timer run on the record handler that shows the elapsed recording time as hh:mm:ss. At the
 * 60-second mark it disables the record button, starts a VoiceUploadTask and sends message 1264 to
 * the record handler. It then reposts levelRunnable every 300 ms.
 */
package happy;

import android.view.View;

import java.util.HashMap;

/**
 * 运行定时器，每隔一定时间更新一次界面，设置时间
 *
 */
class RecordTimerRunnable implements Runnable 
{
	final HistoryBicker bicker;

	RecordTimerRunnable(HistoryBicker bicker2) {
		this.bicker = bicker2;
	}
	
	public void run () {
		long time = System.currentTimeMillis() - bicker.recordStart;
		if (time > 0) 
		{
			// Elapsed milliseconds become whole seconds. For example, 3725000 ms gives 3725 s, 62
			// min and 1 h, which displays as 01:02:05.
			time = time / 1000;
			int second = (int) (time);
			int minute = second / 60;
			int hour = minute / 60;
			
			bicker.recordTimeText.setText(String.format("%1$02d:%2$02d:%3$02d", hour % 24, minute % 60, second % 60));
			
			switch (second) 
			{
				// 录音满60秒时自动上传
				case 60 :	
					bicker.recordButton.setEnabled(false);
					bicker.overlayFrame.setVisibility(View.GONE);
					bicker.actionBar.setVisibility(View.VISIBLE);
					
					bicker.recordEnd = System.currentTimeMillis();
					
					
					// 上传语音文件，解析返回结果
					if (bicker.bickerPanel != null) {
						// Any earlier upload task is cancelled and replaced, so bickerPanel always
						// refers to the newest task.
						bicker.bickerPanel.cancel(true);
						bicker.bickerPanel = null;
					}
					bicker.bickerPanel = new VoiceUploadTask(bicker, bicker);
					bicker.bickerPanel.execute(new HashMap[] { });
					if (bicker.actionBar.getVisibility() == View.GONE) {
						// 延迟1秒启动按钮事件
						bicker.recordHandler.postDelayed(new EnableRecordButtonRunnable(this), 1000);
					}
					bicker.recordHandler.sendMessage(bicker.recordHandler.obtainMessage(1264));
					break;
				default :
					break;
			}
		}
		// Reposting is unconditional, so this loop runs until its callbacks are removed from
		// recordHandler.
		bicker.recordHandler.postDelayed(bicker.levelRunnable, 300);
	}
}
