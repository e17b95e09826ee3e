/*
 * Creates a new Tencent SDK instance on every tap and stores it on Login before toggleQqLogin
 * runs, so that method sees the new instance.
 */
package happy;

import android.view.View;

import com.tencent.tauth.Tencent;

class QqLoginClickListener implements View.OnClickListener {
    final Login owner;

    QqLoginClickListener(Login login) {
        owner = login;
    }

    public void onClick(View v) {
        owner.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", owner
                .getApplicationContext());
        owner.toggleQqLogin();
    }
}
