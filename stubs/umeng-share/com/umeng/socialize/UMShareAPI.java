/*
 * Stand-in for the Umeng share SDK (an outside service, not rebuilt here): WeChat sign-in. No WeChat
 * is reachable, so getPlatformInfo answers onCancel, unless a test has set the authorised result
 * (unionid, access_token, openid) with setAuthResultForTest.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();
    private static Map<String, String> authResult;

    public static UMShareAPI get(Context context) {
        return instance;
    }

    /**
     * The result later getPlatformInfo calls answer with; null goes back to cancelling.
     */
    public static void setAuthResultForTest(Map<String, String> result) {
        authResult = result;
    }

    public void setShareConfig(UMShareConfig config) {
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (authResult == null) {
            listener.onCancel(platform, UMAuthListener.ACTION_GET_PROFILE);
        } else {
            listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, authResult);
        }
    }

    /**
     * getPlatformInfo answers at once, so no screen result is ever waited for.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
