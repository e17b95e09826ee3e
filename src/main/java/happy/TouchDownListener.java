/*
 * Sets room.bufferedSeconds to 0, then hands the event to handleVoiceTouch, whose result decides
 * whether the touch is consumed. TouchUpListener differs only in setting 1.
 */
package happy;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class TouchDownListener implements OnTouchListener {
    final ChatRoom room;

    TouchDownListener(ChatRoom chatroom){ room = chatroom; }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.room.bufferedSeconds = 0;
        return this.room.handleVoiceTouch(event);
    }
}
