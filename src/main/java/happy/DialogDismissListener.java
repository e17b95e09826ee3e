/*
 * Closes the shared image dialog on a tap, then recycles and clears the activity's cached bitmap
 * so its memory is released before the next image is decoded.
 */
package happy;

import android.view.View;

class DialogDismissListener implements View.OnClickListener {
    final ThumbnailClickListener owner;

    DialogDismissListener(ThumbnailClickListener infoClickListener) {
        owner = infoClickListener;
    }

    public void onClick(View v) {
        owner.owner.dialog.dismiss();
        if (owner.owner.activity.cachedBitmap != null) {
            owner.owner.imageView.setImageDrawable(null);
            owner.owner.activity.cachedBitmap.recycle();
            owner.owner.activity.cachedBitmap = null;
        }
    }
}
