package happy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame laid over the chat room's panels, kept by ChatRoom in a static field.
 */
public class RoomOverlay extends FrameLayout {

	public RoomOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
