package happy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root view of the chat room screen (R.id.roomView), kept by ChatRoom in a static field.
 */
public class RoomView extends RelativeLayout {

	public RoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
