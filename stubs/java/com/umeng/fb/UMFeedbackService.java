/*
 * Stand-in for the Umeng feedback SDK. openUmengFeedbackSDK opens a plain feedback screen
 * (FeedbackActivity); what the user types there, with the contact and remark maps the app's
 * listener stores, is "sent" by writing it to android.util.Log under the tag "UMFeedbackService".
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.fb.util.FeedBackListener;

import java.util.Map;

public class UMFeedbackService {
    static FeedBackListener listener;
    static Map<String, String> contactMap;
    static Map<String, String> remarkMap;
    static boolean goBackButtonVisible;

    public static void setGoBackButtonVisible() {
        goBackButtonVisible = true;
    }

    public static void openUmengFeedbackSDK(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void setFeedBackListener(FeedBackListener feedBackListener) {
        listener = feedBackListener;
    }

    public static void setContactMap(Map<String, String> contact) {
        contactMap = contact;
    }

    public static void setRemarkMap(Map<String, String> remark) {
        remarkMap = remark;
    }

    static void send(String content) {
        Log.i("UMFeedbackService", "feedback: " + content + " contact=" + contactMap + " remark=" + remarkMap);
    }
}
