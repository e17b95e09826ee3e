/*
 * A runnable that sets cakeImage to one fixed drawable resource. Because it touches a view, it
 * must run on the UI thread.
 */
package happy;

class SetMicOffIconRunnable implements Runnable {
   final ChatRoom room;

   SetMicOffIconRunnable(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void run() {
      this.room.cakeImage.setImageResource(2130837800);
   }
}
