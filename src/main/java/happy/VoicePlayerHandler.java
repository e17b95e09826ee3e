/*
 * Handler on a given Looper that drives voice playback for HistoryVoice_1 by message code. It
 * stores the index, page and progress from arg1 and arg2, creates, loads or refreshes the voice
 * player, and posts UI runnables to the owner's uiHandler. Any exception inside a case is caught
 * and printed, so it never escapes handleMessage.
 */
package happy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import happy.util.AdapterCallback;
import happy.util.Logger;

class VoicePlayerHandler extends Handler 
{
	final HistoryVoice_1 owner;

	VoicePlayerHandler(HistoryVoice_1 owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) 
	{
		super.handleMessage(msg);
		try 
		{
			switch (msg.what) 
			{
				// 当前语音播放结束
				case 3 :
					// At the end of playback, the player's end hook runs and it is reset, the play
					// position is cleared on the UI thread, and the next page is requested.
					owner.selectedIndex = msg.arg1;
					Logger.info("HistoryVoice_1", "结束播放");
					if (owner.voicePlayer != null) {
						owner.voicePlayer.onPlayEnd();
						owner.voicePlayer.reset();
					}
					owner.uiHandler.post(new ClearPlayPositionRunnable(this));
					// pageIndex is incremented before loadData because VoiceListLoadCallback reads
					// it; for example, page 2 ending requests page 3.
					owner.pageIndex += 1;
					// 播放完成后，加载下一页数据
					owner.loadData();
					break;
				// 修正游标位置信息
				case 4 :
					Logger.info("HistoryVoice_1", "播放到第" + msg.arg1 + "条");
					owner.selectedIndex = msg.arg1;
					owner.page = msg.arg2;
					Logger.info("HistoryVoice_1", "currentPlayPosition="+owner.selectedIndex+", isDown = "+owner.page);
					owner.uiHandler.post(new ScrollToPositionRunnable(this));
					break;
				case 5 :
				{
					owner.page = msg.arg2;
					owner.playProgress = msg.arg1;
					// msg.obj must be non-null; a null obj throws here and the outer catch only
					// prints it.
					String text = msg.obj.toString();
					owner.uiHandler.post(new PlayResultRunnable(this, text));
					break;
				}
				// 显示提示，2秒后隐藏
				case 6 :
					owner.uiHandler.post(new ShowHintRunnable(this));
					owner.uiHandler.postDelayed(new HideVoiceHintRunnable(this), 2000);
					break;
				case 9 :
					// voicePlayer is created only once. Load errors are ignored.
					if (owner.voicePlayer == null) {
						owner.voicePlayer = AdapterCallback.create(owner.items, owner.workHandler, owner, owner.voiceFileDir);
					}
					// load() runs only when needSetScroll is set, so the player can exist without
					// load having been called, and any load exception is ignored.
					if (owner.needSetScroll) {
						try {
							owner.voicePlayer.load();
						} catch (Exception ex) {
						}
					}
					break;
				case 1242 :
					if (owner.voicePlayer != null) {
						owner.voicePlayer.refreshVisible();
					}
					break;
				// 滑动到视频当前位置对应的语音
				case 1250 :
					// arg1 is kept in scrollState even when it is out of range. The scroll is
					// posted only for 0 <= arg1 < adapter count, so a count of 5 accepts 0 to 4.
					owner.scrollState = msg.arg1;
					if (owner.voiceAdapter != null 
							&& owner.scrollState >= 0 
							&& owner.voiceAdapter.getCount() != 0
							&& owner.scrollState < owner.voiceAdapter.getCount())
					{
						owner.uiHandler.post(new ScrollToSavedPositionRunnable(this));
					}
					break;
				default :
					break;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
