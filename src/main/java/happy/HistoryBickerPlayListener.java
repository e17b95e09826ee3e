/*
 * Toggles playback in HistoryBicker's video view. A playing video is paused and the button image
 * switched. Otherwise, message 1242 goes to voiceHandler and commentHandler when each is set, and
 * the other image is shown before the video starts.
 */
package happy;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class HistoryBickerPlayListener implements View.OnClickListener {
   final HistoryBicker bicker;

   HistoryBickerPlayListener(HistoryBicker bicker) {
      super();
      this.bicker = bicker;
   }

   public void onClick(View view) {
      if(this.bicker.videoView.isPlaying()) {
         this.bicker.voicePlayButton.setImageResource(2130838161);
         this.bicker.videoView.pause();
      } else {
         // HistoryBickerHandler reacts to code 1242 by pausing its playing video. These messages
         // are sent before this video starts.
         if(HistoryBicker.voiceHandler != null) {
            Handler voiceHandler = HistoryBicker.voiceHandler;
            Message voiceMessage = HistoryBicker.voiceHandler.obtainMessage(1242, 0, 0, Integer.valueOf(0));
            voiceHandler.sendMessage(voiceMessage);
         }

         if(HistoryBicker.commentHandler != null) {
            Handler commentHandler = HistoryBicker.commentHandler;
            Message commentMessage = HistoryBicker.commentHandler.obtainMessage(1242, 0, 0, Integer.valueOf(0));
            commentHandler.sendMessage(commentMessage);
         }

         this.bicker.voicePlayButton.setImageResource(2130838162);
         this.bicker.videoView.start();
      }

   }
}
