/*
 * Stand-in for the OpenInstall SDK (an install-attribution service, not rebuilt here): no install is
 * attributed, and a wake-up carries its data in the query of the link that opened the app
 * (channel and data parameters).
 */
package com.fm.openinstall;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

public class OpenInstall {
    public static void getInstall(AppInstallAdapter adapter) {
        adapter.onInstall(new AppData("", ""));
    }

    /**
     * Calls onWakeUp only when the opening link has a channel or data.
     */
    public static void getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        String channel = uri.getQueryParameter("channel");
        String data = uri.getQueryParameter("data");
        if (!TextUtils.isEmpty(channel) || !TextUtils.isEmpty(data)) {
            adapter.onWakeUp(new AppData(channel == null ? "" : channel, data == null ? "" : data));
        }
    }

    /**
     * With no attribution server the registration is only logged.
     */
    public static void reportRegister() {
        Log.d("OpenInstall", "register reported");
    }
}
