/*
 * Handles message 1242, the code HistoryBickerPlayListener sends before it starts playback. If the
 * video view exists and is playing, it swaps the play-button image and pauses the video. Other
 * codes return at once, and exceptions are ignored.
 */
package happy;

import android.os.Handler;
import android.os.Message;

class HistoryBickerHandler extends Handler {
   final HistoryBicker bicker;

   HistoryBickerHandler(HistoryBicker bicker) {
      super();
      this.bicker = bicker;
   }

   public void handleMessage(Message message) {
      super.handleMessage(message);

      try {
         switch(message.what) {
         case 1242:
            if(this.bicker.videoView != null && this.bicker.videoView.isPlaying()) {
               this.bicker.voicePlayButton.setImageResource(2130838161);
               this.bicker.videoView.pause();
            }
            break;
         default:
            return;
         }
      } catch (Exception e) {
         ;
      }

   }
}
