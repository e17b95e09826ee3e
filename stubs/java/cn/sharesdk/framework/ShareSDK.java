/*
 * Stand-in for the ShareSDK entry point. Here it only records whether the app has started it;
 * the platforms (Platform and its kinds) do the sign-in and sharing work without it.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
    private static boolean started;

    public static void initSDK(Context context) {
        started = true;
        Log.d("ShareSDK", "initSDK");
    }

    public static void stopSDK(Context context) {
        started = false;
        Log.d("ShareSDK", "stopSDK");
    }
}
