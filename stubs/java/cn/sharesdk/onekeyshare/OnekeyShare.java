/*
 * Stand-in for ShareSDK's one-step share helper. It gathers the share params the app sets and,
 * on show, hands them to the chosen platform's share, whose result reaches the callback; with no
 * platform chosen the share is cancelled.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class OnekeyShare {
    private final HashMap<String, Object> params = new HashMap<String, Object>();
    private String platform;
    private int notificationIcon;
    private String notificationTitle;
    private PlatformActionListener callback;

    public void setPlatform(String name) {
        platform = name;
    }

    /**
     * The icon and title are only stored and no notification is ever posted in this stub, unlike
     * ShareSDK's helper, which shows the share's progress and result as a notification.
     */
    public void setNotification(int icon, String title) {
        notificationIcon = icon;
        notificationTitle = title;
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setCallback(PlatformActionListener listener) {
        callback = listener;
    }

    public void show(Context context) {
        Platform target = platform(context);
        // With no platform set, the real helper opens its own platform panel for the user to
        // choose from, instead of cancelling.
        if (target == null) {
            if (callback != null) {
                callback.onCancel(null, Platform.ACTION_SHARE);
            }
            return;
        }
        target.setPlatformActionListener(callback);
        target.share(params);
    }

    private Platform platform(Context context) {
        if (SinaWeibo.NAME.equals(platform)) {
            return new SinaWeibo(context);
        } else if (TencentWeibo.NAME.equals(platform)) {
            return new TencentWeibo(context);
        } else if (Wechat.NAME.equals(platform)) {
            return new Wechat(context);
        } else if (WechatMoments.NAME.equals(platform)) {
            return new WechatMoments(context);
        }
        return null;
    }
}
