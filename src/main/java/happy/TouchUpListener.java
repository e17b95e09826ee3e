/*
 * Same as TouchDownListener, except bufferedSeconds is set to 1 before handleVoiceTouch; the
 * returned boolean decides whether the touch is consumed.
 */
package happy;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class TouchUpListener implements OnTouchListener {
    final ChatRoom room;

    TouchUpListener(ChatRoom chatroom){ room = chatroom; }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.room.bufferedSeconds = 1;
        return this.room.handleVoiceTouch(event);
    }
}
