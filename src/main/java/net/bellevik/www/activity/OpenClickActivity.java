/*
 * Runs when the user taps a push notification. It reads the notification payload as JSON from the
 * intent's data URI, or failing that from the JMessageExtra extra. It starts MainActivity in a new
 * task and opens WebViewActivity on top when the extras name a news item. It then reports the
 * click through JPushInterface with the message id and channel code. Each handled path ends in
 * finish(), so the activity is never left on screen.
 */
package net.bellevik.www.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.leo.magic.screen.ScreenAspect;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenClickActivity extends Activity {
    private static final String TAG = "OpenClickActivity";
    private static final String KEY_MSGID = "msg_id";
    private static final String KEY_WHICH_PUSH_SDK = "rom_type";
    private static final String KEY_TITLE = "n_title";
    private static final String KEY_CONTENT = "n_content";
    private static final String KEY_EXTRAS = "n_extras";
    @Override
    @ScreenAspect.KtScreenChange(true)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleOpenClick();
    }

    /**
     * 处理点击事件
     */
    private void handleOpenClick() {
        Log.d(TAG, "用户点击打开了通知");

        //获取自定义消息内容

     String  customContent = getIntent().getData() != null
                ? getIntent().getData().toString() : null;
        // The data URI takes priority; the extras bundle is read only when the URI is absent or
        // gives an empty string.
        if (TextUtils.isEmpty(customContent)) {
            if (getIntent().getExtras() != null) {
                customContent = getIntent().getExtras().getString(
                        "JMessageExtra");
            }
        }
        Log.w(TAG, "msg content is " + customContent);
        // With nothing to parse there is no click to report, so the activity just closes.
        if (TextUtils.isEmpty(customContent)) {
            finish();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(customContent);
            String msgId = jsonObject.optString(KEY_MSGID);
            // A missing rom_type reads as 0, and the value is narrowed to a byte for the report
            // call.
            byte whichPushSDK = (byte) jsonObject.optInt(KEY_WHICH_PUSH_SDK);
            String extrasText = jsonObject.optString(KEY_EXTRAS);
            // n_extras is a JSON string nested inside the payload. If it is missing, optString
            // gives an empty string and parsing throws, so the catch below closes the activity
            // without starting a screen or reporting the click.
            JSONObject extras=new JSONObject(extrasText);
            Intent main = new Intent(this, MainActivity.class);
            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(main);
            // Only an explicit "0" skips the article; a missing news_id reads as an empty string
            // and still opens WebViewActivity. The "&from=1" suffix is appended to news_link as it
            // stands.
            if(!extras.optString("news_id").equals("0")){
                Intent intent = new Intent(OpenClickActivity.this, WebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title", extras.optString("news_title"));
                intent.putExtra("url", extras.optString("news_link") + "&from=1");
                intent.putExtra("id", extras.optString("news_id"));
                startActivity(intent);
            }
            // 上报点击
            JPushInterface.reportNotificationOpened(this, msgId, whichPushSDK);
            finish();
        } catch (JSONException e) {
            Log.w(TAG, "parse notification error");
            finish();
        }
    }

    /**
     * Maps a rom_type code to a short channel label; 7 and any code outside 0–6 and 8 fall back to
     * the same label as 0.
     */
    private String getPushSDKName(byte whichPushSDK) {
        String name;
        switch (whichPushSDK) {
            case 0:
                name = "jpush";
                break;
            case 1:
                name = "xiaomi";
                break;
            case 2:
                name = "huawei";
                break;
            case 3:
                name = "meizu";
                break;
            case 4:
                name = "oppo";
                break;
            case 5:
                name = "vivo";
                break;
            case 6:
                name = "asus";
                break;
            case 8:
                name = "fcm";
                break;
            default:
                name = "jpush";
        }
        return name;
    }
}
