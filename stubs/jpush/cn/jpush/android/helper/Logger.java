/*
 * Stand-in for the JPush SDK (a push service, not rebuilt here): its log helper.
 */
package cn.jpush.android.helper;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
