/*
 * Starts media playback in HistoryBicker's video view. A non-blank videoUrl is played with the
 * media controller attached; otherwise voiceUrl is played without one. Any exception, such as a
 * null URL, is swallowed.
 */
package happy;

import android.net.Uri;

class HistoryBickerVideoTask implements Runnable {
   final HistoryBicker bicker;

   HistoryBickerVideoTask(HistoryBicker bicker) {
      super();
      this.bicker = bicker;
   }

   public void run() {
      try {
         if(this.bicker.videoUrl.trim().length() > 0) {
            this.bicker.videoView.setMediaController(this.bicker.videoPlaceholder);
         }

         String mediaUrl;
         if(this.bicker.videoUrl.trim().length() > 0) {
            mediaUrl = this.bicker.videoUrl;
         } else {
            mediaUrl = this.bicker.voiceUrl;
         }

         Uri uri = Uri.parse(mediaUrl);
         this.bicker.videoView.setVideoURI(uri);
         this.bicker.videoView.start();
      } catch (Exception e) {
         ;
      }
   }
}
