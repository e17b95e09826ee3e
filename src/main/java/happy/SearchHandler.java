/*
 * Handler bound to the Search activity, created on the calling thread's looper and holding a
 * reference to that activity.
 */
package happy;

import android.os.Handler;
import android.os.Message;

class SearchHandler extends Handler {
	final Search search;

	SearchHandler(Search activity) { super(); search=activity; }
    @Override
    public void handleMessage(Message message) {
    	int what = message.what;
    	
    }
}
