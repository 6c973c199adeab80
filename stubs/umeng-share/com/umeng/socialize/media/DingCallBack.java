/*
 * Stand-in for the Umeng share SDK (an outside service, not rebuilt here): the screen DingTalk calls
 * back after a share. No DingTalk share is ever pending here, so it closes at once.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class DingCallBack extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
