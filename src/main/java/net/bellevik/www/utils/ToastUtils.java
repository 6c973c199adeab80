/*
 * Shows short, centered toast messages by reusing one Toast built on the application context, so a
 * new message replaces the current text instead of stacking another toast.
 */
package net.bellevik.www.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import net.bellevik.www.app.App;

public class ToastUtils {
    private static Toast mToast;

    public static void toast(Context context, String message) {
        // The first call creates and centers the toast. Later calls change only its text and
        // duration and keep the centered gravity.
        if (mToast == null) {
            mToast = Toast.makeText(App.getApp(), message, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(message);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public static void toast(String message) {
        toast(App.getApp(), message);
    }

    public static void toastOnUI(Activity activity, final String msg) {
        // Posts the work to the activity's UI thread, so callers on background threads can show a
        // message.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast(msg);
            }
        });
    }

    public static Toast getmToast() {
        if (mToast != null) {
            return mToast;
        } else {
            return null;
        }
    }
}
