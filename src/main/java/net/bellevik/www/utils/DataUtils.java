/*
 * Interprets server JSON replies by their numeric code field and reports the result through a
 * CheckDataListener. Code 0 calls success, code 2 forces a new login instead of calling any
 * callback, and every other code, a missing code or unparseable text calls fail. It also formats
 * doubles to two decimal places.
 */
package net.bellevik.www.utils;

import android.content.Intent;
import android.text.TextUtils;

import java.text.DecimalFormat;

import net.bellevik.www.activity.LoginActivity;
import net.bellevik.www.app.App;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils {

    /**
     * The history list is saved before the preferences are cleared and written back afterwards, so
     * it survives the logout; NEW_TASK is needed because the activity is started from the
     * application context.
     */
    private static void startLogin() {
        String hisList = ShareUtils.getHisList();
        ShareUtils.getEditor().clear().apply();
        ShareUtils.setHisList(hisList);
        App.getApp().startActivity(new Intent(App.getApp(), LoginActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("info", "登录状态失效，请重新登录！"));
    }

    public static void checkData(String data, CheckDataListener checkDataListener) {
        if (TextUtils.isEmpty(data)) {
            checkDataListener.nul();
        } else {
            try {
                JSONObject object = new JSONObject(data);
                // A reply with no code gives -1 and falls through to the final fail branch.
                long code = object.optLong("code", -1);
                if (code == 0) {
                    checkDataListener.success(data, object.optString("msg", "获取成功"));
                } else if (code == 4000 || code == 4001) { //获取失败
                    checkDataListener.fail(object.optString("msg", "获取信息失败"));
                } else if (code == 2) {
                    // No listener callback runs in this case.
                    startLogin();
                } else {
                    checkDataListener.fail(object.optString("msg", "获取信息失败"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Text that is not a JSON object ends here with a fixed message.
                checkDataListener.fail("获取信息失败");
            }
        }
    }

    public static String getDoubleString(double value) {
        // For example 3.14159 gives "3.14" and 2 gives "2.00".
        return new DecimalFormat("0.00").format(value);
    }


    //检查数据
    public interface CheckDataListener {
        void nul();

        void fail(String message);

        void success(String data, String message);
    }

}
