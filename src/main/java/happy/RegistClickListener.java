/*
 * When the network is available, opens the registration screen and passes fromFlag as "com_from";
 * otherwise the click does nothing. The login button is disabled only during startActivity, which
 * returns without waiting for the new screen.
 */
package happy;

import android.content.Intent;
import android.view.View;

import happy.util.FileNameUtil;

class RegistClickListener implements View.OnClickListener {
    final Login owner;

    RegistClickListener(Login login) {
        owner = login;
    }

    public void onClick(View v) {
        if (FileNameUtil.isNetworkAvailable(owner)) {
            owner.loginButton.setEnabled(false);
            Intent nextIntent = new Intent();
            nextIntent.setClass(owner, Regist.class);
            nextIntent.putExtra("com_from", owner.fromFlag);
            owner.startActivity(nextIntent);
            owner.loginButton.setEnabled(true);
        }
    }
}
