package happy.view;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * Movement method for the chat texts, so that their clickable spans (user names, links) answer
 * taps.
 */
public class MovementHelper extends LinkMovementMethod {

	private static MovementHelper instance;

	public static MovementMethod getInstance() {
		if (instance == null) {
			instance = new MovementHelper();
		}
		return instance;
	}

	public static MovementMethod create() {
		return getInstance();
	}
}
