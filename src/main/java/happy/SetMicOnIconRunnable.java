/*
 * A runnable that sets cakeImage to a second fixed drawable resource. Because it touches a view,
 * it must run on the UI thread.
 */
package happy;

class SetMicOnIconRunnable implements Runnable {
   final ChatRoom room;

   SetMicOnIconRunnable(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void run() {
      this.room.cakeImage.setImageResource(2130837799);
   }
}
