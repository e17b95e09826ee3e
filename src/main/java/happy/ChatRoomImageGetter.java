/*
 * Turns the img sources in chat HTML into drawables for Html.fromHtml. A bitmap cached in
 * AppStatus.roomCache under the source key is used first. Otherwise a source ending in a
 * three-letter extension is found by reflection as the drawable field item_ plus the part before
 * the dot. Any drawable found is sized to a square of room.maxPerPage pixels. On an error,
 * whatever drawable was found so far is returned, possibly null.
 */
package happy;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.tiange.hz.xliao.R;

import happy.application.AppStatus;

class ChatRoomImageGetter implements Html.ImageGetter {
    final ChatRoom room;

    ChatRoomImageGetter(ChatRoom room) {
        this.room = room;
    }

    public Drawable getDrawable(String source) {
        Drawable d = null;
        try {
            Bitmap bitmap = (Bitmap) AppStatus.roomCache.get(source);
            if (bitmap != null) d = new BitmapDrawable(bitmap);
            // The dot must sit exactly four characters from the end. For example, "smile.png"
            // looks up item_smile, while "smile.jpeg" is skipped.
            if (d == null && source.lastIndexOf(".") == source.length() - 4) {
                int emojiId =
                        Integer.valueOf(R.drawable.class.getField("item_"
                                + source.substring(0, source.length() - 4))
                                .get(ChatRoomImageGetter.this).toString());
                d = room.getResources().getDrawable(emojiId);
            }
            if (d != null)
                d.setBounds(0, 0, room.maxPerPage, room.maxPerPage);
            return d;
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }
}
