package net.bellevik.www.bean;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import net.bellevik.www.activity.FwWebViewActivity;
import net.bellevik.www.activity.LoginActivity;

/**
 * The "JsInterface" bridge of the app's web pages outside WebViewActivity, with the calls WebViewActivity offers
 * its pages under the same name. Pages call it on a background thread.
 */
public class AppInterface {
    private Activity activity;
    /**
     * Failed logins reported by the page; only the first three open the login screen.
     */
    private int loginTimes = 0;

    public AppInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void appLoginFailed(String text) {
        loginTimes++;
        if (loginTimes < 4) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    @JavascriptInterface
    public void appLoginSuccess() {
    }

    @JavascriptInterface
    public void showSource(String html) {
    }

    /**
     * Hands the URL to whatever app handles it, not to the app's own pages.
     */
    @JavascriptInterface
    public void download(String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @JavascriptInterface
    public void goBack() {
        // onBackPressed must run on the UI thread, and bridge calls arrive on a background one.
        activity.runOnUiThread(() -> activity.onBackPressed());
    }

    @JavascriptInterface
    public void openWeb(String title, String url) {
        // Opens the page titled in a FwWebViewActivity, through its "title" and "url" extras.
        Intent intent = new Intent(activity, FwWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
