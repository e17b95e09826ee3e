/*
 * Stand-in for the Umeng common library's log switch. Here LOG decides whether the Umeng
 * stand-ins (update check, feedback) write their lines to android.util.Log.
 */
package com.umeng.common;

public class Log {
    public static boolean LOG = false;
}
