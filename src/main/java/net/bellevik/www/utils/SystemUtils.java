/*
 * Thin pass-throughs: dp2px defers to ScreenUtils with the same rounding, and getDisplay returns
 * the default display from the activity's window manager.
 */
package net.bellevik.www.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Display;

public class SystemUtils {
    public static int dp2px(Context context, float dp) {
        return ScreenUtils.dp2px(context, dp);
    }

    public static Display getDisplay(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay();
    }
}
