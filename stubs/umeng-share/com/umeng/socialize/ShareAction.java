/*
 * Stand-in for the Umeng share SDK (an outside service, not rebuilt here): a plain share that sends
 * nothing anywhere and reports to the listener that it started and succeeded for the platform.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private UMWeb media;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
        this.displayList = displayList;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        Log.d("ShareAction", "share " + media + " to " + platform);
        listener.onStart(platform);
        listener.onResult(platform);
    }

    /**
     * There is no share panel here: the first platform of the display list is the one shared to.
     */
    public void open() {
        platform = displayList[0];
        share();
    }
}
