/*
 * Bound to the given Looper, this handler passes each message to Login.dispatchMessage on that
 * looper's thread.
 */
package happy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LoginLooperHandler extends Handler {
    final Login owner;

    LoginLooperHandler(Login login, Looper looper) {
        super(looper);
        owner = login;
    }

    public void handleMessage(Message msg1) {
        super.handleMessage(msg1);
        owner.dispatchMessage(msg1);
    }
}
