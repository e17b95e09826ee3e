/*
 * Stand-in for the Umeng feedback SDK's hook into its feedback screen: onResetFB fills the
 * screen's contact fields from the stored maps when it opens, onSubmitFB runs before a feedback
 * is sent, so the app can store its contact and remark maps.
 */
package com.umeng.fb.util;

import android.app.Activity;

import java.util.Map;

public interface FeedBackListener {
    void onResetFB(Activity activity, Map<String, String> contactMap, Map<String, String> remarkMap);

    void onSubmitFB(Activity activity);
}
