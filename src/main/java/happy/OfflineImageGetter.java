/*
 * Resolves image tags in HTML chat text for the offline chat screen. Each source is read as a
 * drawable resource id and sized to its intrinsic dimensions.
 */
package happy;

import android.graphics.drawable.Drawable;
import android.text.Html;

class OfflineImageGetter implements Html.ImageGetter {

    final ChatOffline owner;

    OfflineImageGetter(final ChatOffline owner) {
        this.owner = owner;
    }

    @Override
    public Drawable getDrawable(String source) {
        // A non-numeric source throws NumberFormatException out of this method.
        int id = Integer.parseInt(source);
        Drawable emotion = null;
        try {
            emotion = owner.getResources().getDrawable(id);
            emotion.setBounds(0, 0, emotion.getIntrinsicWidth(), emotion.getIntrinsicHeight());
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
        }
        return emotion;
    }
}
