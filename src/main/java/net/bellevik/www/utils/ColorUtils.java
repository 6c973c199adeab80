/*
 * Sets the status bar colour and picks light or dark icons from that colour's brightness.
 */
package net.bellevik.www.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class ColorUtils {
    /**
     * Colours the status bar, with dark icons on a light colour.
     */
    public static void setStatusBar(Activity activity, int color) {
        StatusBarUtil.setStatusBarColor(activity, color);
        // The light status bar flag exists only from API 23, so older devices get the colour
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Luminance above 0.5 counts as light: white (1.0) gets dark icons, and pure red
            // (about 0.21) keeps light ones.
            if (androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
