/*
 * Handles the fragment's messages on the handler's thread. Codes 0 and any unknown code exit the
 * room. Code 1 shows the invite dialog only when AppStatus.isDebug is set. Code 2 makes the banner
 * visible (0 is View.VISIBLE) and shows the Bitmap carried in message.obj.
 */
package happy;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import happy.application.AppStatus;

class HallMessageHandler extends Handler {
   final HallFragment fragment;

   HallMessageHandler(HallFragment fragment) {
      super();
      this.fragment = fragment;
   }

   public void handleMessage(Message message) {
      switch(message.what) {
      case 0:
         this.fragment.exitRoom();
         break;
      case 1:
         if(AppStatus.isDebug) {
            this.fragment.showInviteDialog();
         }
         break;
      case 2:
         this.fragment.bannerLayout.setVisibility(0);
         ImageView bannerImage = this.fragment.bannerImage;
         Bitmap bitmap = (Bitmap)message.obj;
         bannerImage.setImageBitmap(bitmap);
         break;
      default:
         this.fragment.exitRoom();
      }

   }
}
