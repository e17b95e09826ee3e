/*
 * A timer task that reads the music stream volume (stream 3) and shows it on volumeBar. It turns
 * audio off once the volume falls to audioCount or below.
 */
package happy;

import java.util.TimerTask;

import happy.util.Logger;

class VolumeDownTask extends TimerTask {
   final ChatRoom room;

   VolumeDownTask(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void run() {
      int volume = this.room.audioManager.getStreamVolume(3);
      StringBuilder logBuilder = (new StringBuilder("KEYCODE_VOLUME_DOWN isAudioOpen,currentVolume: ")).append(ChatRoom.isActive).append(",");
      String logMessage = logBuilder.append(volume).toString();
      Logger.info("ChatRoom", logMessage);
      this.room.volumeBar.setProgress(volume);
      // This acts only while the static isActive flag is set and isPaused is not. Clearing
      // isActive before calling cancelAudio means later runs do not cancel again. Example: with
      // audioCount 0, a volume of 0 turns audio off.
      if(ChatRoom.isActive && volume <= ChatRoom.audioCount && !ChatRoom.isPaused) {
         ChatRoom.isActive = false;
         this.room.cancelAudio();
      }

   }
}
