/*
 * A runnable that sets kissImage to one fixed drawable resource. Because it touches a view, it
 * must run on the UI thread.
 */
package happy;

class SetStatusIconAltRunnable implements Runnable {
   final ChatRoom room;

   SetStatusIconAltRunnable(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void run() {
      this.room.kissImage.setImageResource(2130837802);
   }
}
