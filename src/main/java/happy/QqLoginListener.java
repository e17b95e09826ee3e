/*
 * Handles a completed QQ authorization. The temporary credentials are cleared, then filled from
 * access_token and openid only when ret is 0. A background QqLoginRunnable then fetches the user's
 * info with them. A missing ret or a failure reading it shows an error toast.
 */
package happy;

import android.widget.Toast;

import happy.util.Logger;

import org.json.JSONObject;

class QqLoginListener extends QqUiListener {
    final Login owner2;

    QqLoginListener(Login login) {
        super(login);
        owner2 = login;
    }

    @Override
    protected void handleResult(JSONObject json) {
        Logger.log("Login", "登录验证 ,返回json");
        owner2.tempAccount = null;
        owner2.tempPassword = null;
        // Starting at -1 means a response without "ret" counts as a failure.
        int ret = -1;
        try {
            if (!json.isNull("ret")) {
                ret = json.getInt("ret");
            }
            if (ret == 0) {
                owner2.tempAccount = json.getString("access_token");
                owner2.tempPassword = json.getString("openid");
            }
        } catch (Exception e) {
        }
        if (ret == 0) {
            new Thread(new QqLoginRunnable(this)).start();
        } else {
            Toast.makeText(owner2, "登录验证异常，请核对...", 0).show();
        }
    }
}
