/*
 * An image getter for Html that treats each img source as a numeric drawable resource id and
 * returns the drawable at its natural size.
 */
package happy;

import android.graphics.drawable.Drawable;
import android.text.Html;

class PlainImageGetter implements Html.ImageGetter {
   final ChatRoom room;

   PlainImageGetter(ChatRoom room) {
      this.room = room;
   }

   @Override
   public Drawable getDrawable(String source) {
      // A non-numeric source throws NumberFormatException here, outside the try block.
      int resourceId = Integer.parseInt(source);
      Drawable drawable = null;

      try {
         drawable = this.room.getResources().getDrawable(resourceId);
         drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      } catch (OutOfMemoryError e) {
         System.gc();
         e.printStackTrace();
      }

      return drawable;
   }
}
