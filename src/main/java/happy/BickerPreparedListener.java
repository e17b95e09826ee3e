/*
 * When the video is prepared, this listener hides the loading layout. If the global notifyOnEnter
 * flag is set it sends message 1242 to the screen's handler; otherwise it starts the tick runnable
 * after 500 ms.
 */
package happy;

import android.media.MediaPlayer;
import android.view.View;

import happy.application.AppStatus;
import happy.util.Logger;

/**
 * 视频加载完成后，正在录音时取消播放，否则开启定时器
 *
 */
class BickerPreparedListener implements MediaPlayer.OnPreparedListener {
    private final HistoryBicker bicker;

    BickerPreparedListener(HistoryBicker bicker2) {
        this.bicker = bicker2;
    }

    public void onPrepared(MediaPlayer mp) {
        Logger.info("HistoryBicker", "加载完成");
        bicker.videoLayout.setVisibility(View.GONE);
        // VoiceRecordTouchListener sets notifyOnEnter on touch down and clears it after an
        // accepted recording, so a video prepared during recording does not start the timer.
        if (AppStatus.notifyOnEnter) {
            bicker.handler.sendMessage(bicker.handler.obtainMessage(1242));
        } else {
            // 开启定时器
            bicker.handler.postDelayed(bicker.tickRunnable, 500);
        }
    }
}
