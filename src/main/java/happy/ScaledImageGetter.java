/*
 * An image getter for Html that loads each img source as a drawable resource id and enlarges it to
 * 1.6 times its natural size.
 */
package happy;

import android.graphics.drawable.Drawable;
import android.text.Html;

class ScaledImageGetter implements Html.ImageGetter {
   final ChatRoom room;

   ScaledImageGetter(ChatRoom room) {
      this.room = room;
   }

   @Override
   public Drawable getDrawable(String source) {
      // A non-numeric source throws NumberFormatException here, before the try block.
      int resourceId = Integer.parseInt(source);
      Drawable drawable = null;

      try {
         drawable = this.room.getResources().getDrawable(resourceId);
         // Example: a 30 by 25 drawable gets bounds of 48 by 40; any fraction is dropped by the
         // int cast.
         drawable.setBounds(0, 0, (int)((double)drawable.getIntrinsicWidth() * 1.6D), (int)((double)drawable.getIntrinsicHeight() * 1.6D));
      } catch (OutOfMemoryError e) {
         System.gc();
         e.printStackTrace();
      }

      return drawable;
   }
}
