/*
 * Stand-in for the JPush SDK (a push service, not rebuilt here): the SDK's service, which apps
 * subclass. With no push connection to hold it offers no binding.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
