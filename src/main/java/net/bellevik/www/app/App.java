package net.bellevik.www.app;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.socialize.utils.ContextUtil;

import skin.support.SkinCompatManager;

/**
 * The application: sets up the libraries the screens use without setting them up themselves.
 */
public class App extends Application {
    /**
     * A compile-time constant, so Contast.shareUrl has it whenever Contast is first loaded.
     */
    public static final String appId = "1";

    private static App app;
    private static HttpProxyCacheServer proxy;

    /**
     * Null until onCreate has run.
     */
    public static App getApp() {
        return app;
    }

    /**
     * The video cache proxy, made on first use.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        // Built from the application context, so the proxy never holds on to the calling screen.
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(context.getApplicationContext());
        }
        return proxy;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the library setups below, so getApp() already returns this instance while
        // they run.
        app = this;
        FileDownloader.setup(this);
        SkinCompatManager.init(this);
        ContextUtil.setContext(this);
    }
}
