/*
 * Builds a new SinaWeibo platform object for Login on every tap and passes it to authorize.
 */
package happy;

import android.view.View;

import cn.sharesdk.sina.weibo.SinaWeibo;

class WeiboLoginClickListener implements View.OnClickListener {
    final Login owner;

    WeiboLoginClickListener(Login login) {
        owner = login;
    }

    public void onClick(View v) {
        owner.authorize(new SinaWeibo(owner));
    }
}
