/*
 * Colours and lays out an activity's status bar. Every path ends in setStatusBarColor, which
 * clears the translucent flag and turns on system-bar background drawing, because the window
 * colour takes effect only with that flag set and translucency off. The translucent variants first
 * let the layout extend under the bar, then paint the bar black with the given alpha.
 */
package net.bellevik.www.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {
    /**
     * A status bar of the colour, darkened by statusBarAlpha (0..255).
     */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        // scale falls from 1 at alpha 0 to 0 at alpha 255. For example, alpha 51 gives 0.8, so a
        // red channel of 200 becomes (int)(160 + 0.5) = 160.
        float scale = 1 - statusBarAlpha / 255f;
        setStatusBarColor(activity, Color.rgb((int) (Color.red(color) * scale + 0.5), (int) (Color.green(color) * scale + 0.5), (int) (Color.blue(color) * scale + 0.5)));
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Dark status-bar icons, for light backgrounds.
     */
    public static void setLightMode(Activity activity) {
        // The light-status-bar flag exists from API 23; on older systems this call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void setTranslucentForCoordinatorLayout(Activity activity, int statusBarAlpha) {
        setTranslucent(activity, statusBarAlpha);
    }

    /**
     * Content under a translucent status bar; needOffsetView, if given, is pushed below it.
     */
    public static void setTranslucentForImageView(Activity activity, int statusBarAlpha, View needOffsetView) {
        setTranslucent(activity, statusBarAlpha);
        if (needOffsetView != null) {
            // Reads the platform's status_bar_height dimension and adds it to the view's existing
            // top margin, so each call shifts the view again. The view's layout params must be
            // MarginLayoutParams for the cast to succeed.
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) needOffsetView.getLayoutParams();
            params.topMargin += activity.getResources().getDimensionPixelSize(id);
            needOffsetView.setLayoutParams(params);
        }
    }

    private static void setTranslucent(Activity activity, int statusBarAlpha) {
        View decor = activity.getWindow().getDecorView();
        // LAYOUT_FULLSCREEN lets content draw beneath the status bar, and LAYOUT_STABLE keeps
        // insets fixed as bars show or hide; OR-ing keeps flags already set.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Alpha 0 gives a fully clear bar and 255 gives opaque black.
        setStatusBarColor(activity, Color.argb(statusBarAlpha, 0, 0, 0));
    }
}
