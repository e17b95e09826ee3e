/*
 * Base listener for Tencent SDK UI callbacks: cancel and error are only logged, and a completed
 * response goes to handleResult, which does nothing here and is overridden by QqLoginListener.
 */
package happy;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import happy.util.Logger;

import org.json.JSONObject;

class QqUiListener implements IUiListener {
    final Login owner;

    QqUiListener(Login login) {
        owner = login;
    }

    public void onCancel() {
        Logger.log("Login", "onCancel");
    }

    public void onComplete(JSONObject response) {
        handleResult(response);
    }

    protected void handleResult(JSONObject json) {
    }

    public void onError(UiError e) {
        Logger.log("Login", "onError : code:" + e.errorCode + ", msg:" + e
                .errorMessage + ", detail:" + e.errorDetail);
    }
}
