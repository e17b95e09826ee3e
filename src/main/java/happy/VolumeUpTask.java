/*
 * A timer task that reads the music stream volume (stream 3) and shows it on volumeBar. It reopens
 * audio for lastAddedAnchorId once the volume rises above audioCount.
 */
package happy;

import java.util.TimerTask;

import happy.util.Logger;

class VolumeUpTask extends TimerTask {
   final ChatRoom room;

   VolumeUpTask(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void run() {
      int volume = this.room.audioManager.getStreamVolume(3);
      StringBuilder logBuilder = (new StringBuilder("KEYCODE_VOLUME_UP isAudioOpen,currentVolume: ")).append(ChatRoom.isActive).append(",");
      String logMessage = logBuilder.append(volume).toString();
      Logger.info("ChatRoom", logMessage);
      this.room.volumeBar.setProgress(volume);
      // Setting isActive before calling openAudio means repeated runs open audio only once.
      // Example: with audioCount 0 and isPaused false, a volume of 1 reopens audio.
      if(!ChatRoom.isActive && volume > ChatRoom.audioCount && !ChatRoom.isPaused) {
         ChatRoom.isActive = true;
         this.room.openAudio(this.room.lastAddedAnchorId);
      }

   }
}
