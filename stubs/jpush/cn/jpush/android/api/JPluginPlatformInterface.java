/*
 * Stand-in for the JPush SDK (a push service, not rebuilt here): the hook for phone makers' push
 * channels. There are no such channels here, so the screen's start and stop need no work.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

public class JPluginPlatformInterface {
    public JPluginPlatformInterface(Context context) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }
}
