/*
 * Stand-in for ShareSDK's callback for a platform action (sign-in with user info, or a share):
 * Platform calls it from its worker thread when the action ends.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
