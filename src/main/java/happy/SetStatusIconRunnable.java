/*
 * A runnable that sets kissImage to another fixed drawable resource. Because it touches a view, it
 * must run on the UI thread.
 */
package happy;

class SetStatusIconRunnable implements Runnable {
   final ChatRoom room;

   SetStatusIconRunnable(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void run() {
      this.room.kissImage.setImageResource(2130837801);
   }
}
