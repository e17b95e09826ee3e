package happy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Half-transparent mask laid over the chat room while a drawer is open; a tap on it closes the
 * drawers through the click listener that ChatRoom sets.
 */
public class HideView extends View {

	public HideView(Context context) {
		this(context, null);
	}

	public HideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0x80000000);
		setClickable(true);
	}
}
