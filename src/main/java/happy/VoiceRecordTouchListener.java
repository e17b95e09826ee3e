/*
 * Drives press-to-record on the record button. Touch down checks login, throttling and the voice
 * directory, sends message 1242 to the comment, voice and screen handlers, shows the recording UI
 * and records to a file named from recordStart. Touch up or cancel stops recording and sorts the
 * result by length: under 3 s shows a short hint and deletes the file, over 60 s or negative
 * deletes it silently, and anything else starts a VoiceUploadTask. State is shared through
 * HistoryBicker fields and the global notifyOnEnter flag.
 */
package happy;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import happy.application.AppStatus;

import java.io.File;
import java.util.HashMap;

/**
 * 录音按钮响应触屏事件<br/>触屏事件类型包括：按下，移动，抬起，取消
 *
 */
class VoiceRecordTouchListener implements View.OnTouchListener 
{
	final HistoryBicker bicker;

	VoiceRecordTouchListener(HistoryBicker bicker2) 
	{
		this.bicker = bicker2;
	}
	
	public boolean onTouch(View v, MotionEvent event) 
	{
		// When offline, the listener shows a toast and returns false on down, which leaves the
		// gesture unconsumed so its later events are not delivered here.
		if (!((AppStatus) bicker.getApplicationContext()).isOnline())
		{
			Toast.makeText(bicker, "您还未登录！", Toast.LENGTH_SHORT).show();
			return false;
		}
		switch (event.getAction()) 
		{
			case MotionEvent.ACTION_DOWN :
				bicker.recordTimeText.setText(String.format("%1$02d:%2$02d:%3$02d", 0, 0, 0));

				// 获取评论页的消息句柄
				if (HistoryBicker.voiceHandler == null) {
					// voiceHandler is static and fetched lazily from the running HistoryVoice_1
					// activity, so that activity must be found for this line to succeed.
					HistoryBicker.voiceHandler = ((HistoryVoice_1) AppStatus.findActivity("HistoryVoice_1")).getWorkHandler();
				}
				
				// 取消发布者留言动作
				HistoryBicker.commentHandler.sendMessage(HistoryBicker.commentHandler.obtainMessage(1242));
				// 取消评论留言动作
				HistoryBicker.voiceHandler.sendMessage(HistoryBicker.voiceHandler.obtainMessage(1242));
				// 取消自己的动作
				bicker.handler.sendMessage(bicker.handler.obtainMessage(1242));
				
				// These checks run only when notifyOnEnter is false; while it is still true, they
				// and the recordDuration update are skipped.
				if(!AppStatus.notifyOnEnter)
				{
					// recordDuration holds the last accepted press time, so a press 1500 ms later
					// is refused with a toast but still consumes the event.
					if (System.currentTimeMillis() - bicker.recordDuration < 2000) {
						Toast.makeText(bicker, "按的太快了,请休息下", Toast.LENGTH_SHORT).show();
						return true;
					}
					
					// An empty or missing voiceDir refuses recording, since the file path is built
					// by appending a name to it.
					if ("".equals(bicker.voiceDir)) {
						Toast.makeText(bicker, "Not find voiceFileDir", Toast.LENGTH_LONG).show();
						return false;
					}
					if (!new File(bicker.voiceDir).exists()) {
						Toast.makeText(bicker, "Not find voiceFileDir", Toast.LENGTH_LONG).show();
						return false;
					}
					// The timestamp is stored only after every check passes, so rejected presses
					// do not restart the 2000 ms window.
					bicker.recordDuration = System.currentTimeMillis();
				}
				// isPlaying false lets ResetRecordHintRunnable switch the hint 300 ms later.
				bicker.isPlaying = false;
				AppStatus.notifyOnEnter = true;

				// 启动按钮
				bicker.recordButton.setEnabled(true);
				// 300毫秒之后切换录音提示界面
				bicker.recordHandler.postDelayed(new ResetRecordHintRunnable(this), 300);

				
				// 显示录音动画和界面
				bicker.recordLayout.setVisibility(View.VISIBLE);
				// 隐藏底部的输入框
				bicker.actionBar.setVisibility(View.GONE);
				bicker.overlayFrame.setVisibility(View.VISIBLE);

				bicker.replyBar.setVisibility(View.GONE);
				bicker.moreBar.setVisibility(View.GONE);
				
				bicker.hintLayout.setVisibility(View.GONE);

				// recordStart names the file and is the base for the timer and the length check;
				// ACTION_UP and VoiceUploadTask rebuild the same path from it.
				bicker.recordStart = System.currentTimeMillis();
				bicker.startRecord(bicker.voiceDir + "voice" + bicker.recordStart + ".mp3");
				
				break;
			case MotionEvent.ACTION_MOVE :
				// 防止中间滚动对象
				v.getParent().requestDisallowInterceptTouchEvent(true);
				break;
			// CANCEL releases the parent intercept and falls through into the UP handling, so a
			// cancelled press ends the recording the same way.
			case MotionEvent.ACTION_CANCEL :
				// 放开对滚动对象的控制
				v.getParent().requestDisallowInterceptTouchEvent(false);
			case MotionEvent.ACTION_UP :
				// 停止录音，防止重复点击
				bicker.recordButton.setEnabled(false);
				// Without a recorder there is nothing to sort; only the delayed stopRecordRunnable
				// is posted.
				if(bicker.recorder == null)
				{
					System.out.println("不存在,返回");
					bicker.recordHandler.postDelayed(bicker.stopRecordRunnable, 10);
					return false;
				}
				
				File file = new File(bicker.voiceDir + "voice" + bicker.recordStart + ".mp3");
				// 隐藏图层
				bicker.recordLayout.setVisibility(View.GONE);
				// 隐藏手指移开对话框
				bicker.hintLayout.setVisibility(View.GONE);
				// 隐藏动画
				bicker.overlayFrame.setVisibility(View.GONE);
				
				// 录音结束
				bicker.recordEnd = System.currentTimeMillis();
				// Length is measured by wall clock between DOWN and UP: 2500 ms is too short,
				// 45000 ms is uploaded and 61000 ms is dropped.
				long period = bicker.recordEnd - bicker.recordStart;
				//语音长度不够，给出提示
				if (period < 3000L) {
					// Short case: isPlaying true blocks ResetRecordHintRunnable, and the share bar
					// serves as the hint until HideShortHintRunnable hides it 500 ms later.
					bicker.stopRecord(true);
					bicker.isPlaying = true;
					bicker.actionBar.setVisibility(View.GONE);
					bicker.overlayFrame.setVisibility(View.GONE);

					bicker.shareBar.setVisibility(View.VISIBLE);
					bicker.replyBar.setVisibility(View.GONE);
					bicker.moreBar.setVisibility(View.GONE);
					bicker.recordHandler.postDelayed(new HideShortHintRunnable(this), 500);
					if (file.exists())
						file.delete();
					bicker.recordHandler.postDelayed(bicker.stopRecordRunnable, 10);
					return false;
				}
				//语音超长或时长异常，直接丢弃不再上传
				else if(period > 60000L || period < 0)
				{
					// A period above 60000 ms or with the end before the start is deleted like a
					// short one, but with no hint shown.
					bicker.stopRecord(true);
					bicker.isPlaying = true;
					bicker.actionBar.setVisibility(View.GONE);
					bicker.overlayFrame.setVisibility(View.GONE);
					
					bicker.shareBar.setVisibility(View.GONE);
					bicker.replyBar.setVisibility(View.GONE);
					bicker.moreBar.setVisibility(View.GONE);
					if (file.exists())
						file.delete();
					bicker.recordHandler.postDelayed(bicker.stopRecordRunnable, 10);
					return false;
				}
				else
				{
					bicker.actionBar.setVisibility(View.GONE);
					bicker.overlayFrame.setVisibility(View.GONE);
					
					bicker.shareBar.setVisibility(View.GONE);
					bicker.replyBar.setVisibility(View.GONE);
					bicker.moreBar.setVisibility(View.GONE);
					
					bicker.stopRecord(false);
					// Clearing notifyOnEnter re-arms the down checks for the next press and lets a
					// prepared video start its timer.
					AppStatus.notifyOnEnter = false;
					
					bicker.actionBar.setVisibility(View.VISIBLE);
					// 上传语音文件，解析返回结果
					if (bicker.bickerPanel != null) {
						// An unfinished earlier upload is cancelled, so bickerPanel refers only to
						// the new task.
						bicker.bickerPanel.cancel(true);
						bicker.bickerPanel = null;
					}
					
					bicker.bickerPanel = new VoiceUploadTask(bicker, bicker);
					bicker.bickerPanel.execute(new HashMap[] { });
					break;
				}
		}
		return true;
	}
}
