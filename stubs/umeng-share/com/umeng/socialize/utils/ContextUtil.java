/*
 * Stand-in for the Umeng share SDK (an outside service, not rebuilt here): the application context
 * the SDK is set up with.
 */
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {
    private static Context context;

    public static void setContext(Context context) {
        ContextUtil.context = context.getApplicationContext();
    }

    public static String getPackageName() {
        return context.getPackageName();
    }
}
