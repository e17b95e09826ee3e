/*
 * Stand-in for the Umeng update SDK. There is no update server: a check always answers that the
 * installed version is the latest, so nothing is downloaded and no download listener is called.
 */
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UmengUpdateAgent {
    /** Told about downloads; none ever starts here, so it declares nothing. */
    public interface OnDownloadListener {
    }

    private static boolean updateOnlyWifi = true;
    private static OnDownloadListener downloadListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setOnDownloadListener(OnDownloadListener listener) {
        downloadListener = listener;
    }

    /** Checks for a new version (skipped off Wi-Fi when Wi-Fi only is set); the answer is "none". */
    public static void update(Context context) {
        if (updateOnlyWifi && !onWifi(context)) {
            log("update check skipped: not on Wi-Fi");
            return;
        }
        log("update check: no update");
    }

    private static boolean onWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static void log(String text) {
        if (com.umeng.common.Log.LOG) {
            android.util.Log.i("UmengUpdateAgent", text);
        }
    }
}
