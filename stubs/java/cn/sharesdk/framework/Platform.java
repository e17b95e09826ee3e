/*
 * Stand-in for a ShareSDK platform (Sina Weibo, Tencent Weibo, WeChat...). No platform is
 * reached: showUser signs a user in when none is (user id and token made fresh from a UUID) and
 * reports the user's info, share reports the shared post as published. Like the real SDK, each
 * action runs on a worker thread and ends in the PlatformActionListener's onComplete.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 1;
    public static final int ACTION_SHARE = 2;

    protected final Context context;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    public Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public boolean isValid() {
        return db.token != null;
    }

    public void removeAccount() {
        db.userId = null;
        db.token = null;
        db.userName = null;
        db.userGender = null;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    /** true: sign in through the web page rather than the platform's own app. */
    public void SSOSetting(boolean disable) {
        ssoDisabled = disable;
    }

    /** Reports the info of the signed-in user (account null), signing one in first if needed. */
    public void showUser(final String account) {
        run(new Runnable() {
            public void run() {
                if (!isValid()) {
                    UUID uuid = UUID.randomUUID();
                    db.userId = String.valueOf(uuid.getMostSignificantBits() & Long.MAX_VALUE);
                    db.token = uuid.toString().replace("-", "");
                    db.userName = getName() + "_" + db.userId.substring(0, 6);
                    db.userGender = "m";
                }
                HashMap<String, Object> user = new HashMap<String, Object>();
                user.put("id", db.userId);
                user.put("name", db.userName);
                user.put("gender", db.userGender);
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, user);
                }
            }
        });
    }

    /** Publishes the share params (title, text, url, imageUrl...) as one post. */
    public void share(final HashMap<String, Object> params) {
        run(new Runnable() {
            public void run() {
                HashMap<String, Object> post = new HashMap<String, Object>(params);
                post.put("id", UUID.randomUUID().toString());
                post.put("platform", getName());
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, post);
                }
            }
        });
    }

    private void run(Runnable action) {
        new Thread(action, "ShareSDK-" + getName()).start();
    }
}
