/*
 * Handles JPush broadcasts by their action. It stores the registration ID. When a notification is
 * tapped, it opens the main screen and, for news pushes, a web view. When the push connection
 * comes back while both a token and a device token are stored, it uploads the device token to the
 * server again. Every branch runs inside one catch that swallows any exception, so a bad or
 * missing extra silently ends the handling.
 */
package net.bellevik.www.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.helper.Logger;

import java.util.Iterator;

import net.bellevik.www.activity.MainActivity;
import net.bellevik.www.activity.WebViewActivity;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.utils.ThreadPoolManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Bundle bundle = intent.getExtras();
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {//JPush用户注册
                if (bundle != null) {
                    // The ID saved here is the device token that later connection events read back
                    // and upload.
                    String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                    ShareUtils.setDeviceToken(regId);
                }

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                processCustomMessage(context, bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                // bundle is not null-checked here, so a missing extras bundle throws and is
                // swallowed by the outer catch.
                Logger.d("dddd", "[MyReceiver] 接收到推送下来的通知的ID: " + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                //打开自定义的Activity
                Intent i = new Intent(context, MainActivity.class);
                // A receiver's context is not an Activity, so the new-task flag is needed for
                // startActivity to work from here.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

                String newsExtra = bundle.getString("cn.jpush.android.EXTRA");
                // If the extra is missing or is not valid JSON, this throws after MainActivity has
                // already started, so the news screen is skipped.
                JSONObject jsonObject = new JSONObject(newsExtra);
                String newsId = jsonObject.optString("news_id");
                // news_id 为 "0" 时不打开新闻详情
                if (!newsId.equals("0")) {
                    Intent webIntent = new Intent(context, WebViewActivity.class);
                    webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    webIntent.putExtra("title", jsonObject.optString("news_title"));
                    // The link is used as sent with &from=1 appended, so a link ending in ?id=5
                    // becomes ?id=5&from=1.
                    webIntent.putExtra("url", jsonObject.optString("news_link") + "&from=1");
                    webIntent.putExtra("id", jsonObject.optString("news_id"));
                    context.startActivity(webIntent);
                }

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                //在这里可以自己写代码去定义用户点击后的行为

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Log.e("---------------", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
                // Uploading needs a live connection and both stored values; if either is empty,
                // the event is only logged.
                if (connected && !TextUtils.isEmpty(ShareUtils.getToken()) && !TextUtils.isEmpty(ShareUtils.getDeviceToken())) {
                    uploadIds(ShareUtils.getDeviceToken());
                }
            } else {
                Log.e("---------------", "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {

        }
    }

    /**
     * 上传极光推送注册ID
     */
    private void uploadIds(String regId) {
        // The network call runs on the shared thread pool, off the receiver's main thread, and all
        // three result callbacks are empty, so both success and failure are ignored.
        ThreadPoolManager.getInstance().execute(() -> {
            FormBody.Builder requestBuilder = HttpUtils.getBuild().add("registrationId", regId);
            DataUtils.checkData(MyOkhttp.put(Contast.uploadRegID, requestBuilder.build()), new DataUtils.CheckDataListener() {
                @Override
                public void nul() {
                }

                @Override
                public void success(String jsonObject, String msg) {
                }

                @Override
                public void fail(String msg) {
                }
            });
        });
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Writes one line per extra key, using typed getters for the notification ID and the
        // connection flag. The JSON extra becomes one line per JSON key; it is skipped when empty
        // and gives no output if it fails to parse.
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {
        String extras = bundle.getString("cn.jpush.android.EXTRA");

    }
}
