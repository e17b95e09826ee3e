/*
 * Slides HistoryBicker's tab cursor between the two ViewPager pages and keeps currentPage in step.
 * Moving from page 0 to page 1 also sends message 1 to the static commentHandler when it is set.
 * Only onPageSelected does any work.
 */
package happy;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class HistoryBickerPageListener implements ViewPager.OnPageChangeListener {
   final HistoryBicker bicker;
   int slideDistance;

   HistoryBickerPageListener(HistoryBicker bicker) {
      super();
      this.bicker = bicker;
      // The cursor travels half the screen width, fixed when the listener is built; a 720 px
      // screen gives a 360 px slide.
      int halfWidth = this.bicker.screenWidth / 2;
      this.slideDistance = halfWidth;
   }

   public void onPageScrollStateChanged(int state) {
   }

   public void onPageScrolled(int position, float offset, int offsetPixels) {
   }

   public void onPageSelected(int position) {
      Animation animation = null;
      switch(position) {
      case 0:
         if(this.bicker.currentPage == 1) {
            // The move from page 1 back to 0 slides the cursor from slideDistance to 0.
            animation = new TranslateAnimation((float)this.slideDistance, 0.0F, 0.0F, 0.0F);
         }
         break;
      case 1:
         if(this.bicker.currentPage == 0) {
            animation = new TranslateAnimation(0.0F, (float)this.slideDistance, 0.0F, 0.0F);
            if(HistoryBicker.commentHandler != null) {
               Handler commentHandler = HistoryBicker.commentHandler;
               Message message = HistoryBicker.commentHandler.obtainMessage(1, 0, 0, Integer.valueOf(0));
               commentHandler.sendMessage(message);
            }
         }
      }

      // The cursor stays at its end position after the 200 ms animation.
      animation.setFillAfter(true);
      animation.setDuration(200L);
      this.bicker.tabCursor.startAnimation(animation);
      this.bicker.switchTab(position, this.bicker.currentPage);
      // switchTab gets both the new page and the previous one, and only then is currentPage
      // updated.
      this.bicker.currentPage = position;
   }
}
