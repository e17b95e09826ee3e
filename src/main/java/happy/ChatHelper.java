/*
 * Pager adapter that makes a fixed list of views look endless. It reports Integer.MAX_VALUE pages
 * and maps each position onto the list modulo its size, so paging past the last view wraps back to
 * the first. For example, position 7 with three views shows view 1.
 */
package happy;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

class ChatHelper extends PagerAdapter {
    final ChatRoom room;
    private List items;
    Context context;
    int count;

    public ChatHelper(ChatRoom room, Context context, List items) {
        this.room = room;
        this.items = items;
        this.context = context;
        this.count = items.size() + 1;
    }

    public void destroyItem(View view, int position, Object object) {
    }

    public void finishUpdate(View view) {
    }

    public int getCount() {
        return Integer.MAX_VALUE;
    }

    public Object instantiateItem(View view, int position) {
        // If the view is already attached, addView throws; the empty catch ignores that, and the
        // same view is still returned as the page key.
        try {
            ((ViewPager) view).addView(((View) items.get(position
                    % items.size())), 0);
        } catch (Exception e) {

        }
        return items.get(position % items.size());

    }

    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    public void restoreState(Parcelable parcelable, ClassLoader classloader) {
    }

    public Parcelable saveState() {
        return null;
    }

    public void startUpdate(View view) {
    }
}
