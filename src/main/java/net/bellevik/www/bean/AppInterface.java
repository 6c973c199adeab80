package net.bellevik.www.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import net.bellevik.www.activity.FwWebViewActivity;
import net.bellevik.www.activity.LoginActivity;

/**
 * The "JsInterface" bridge of the app's web pages outside WebViewActivity, with the calls WebViewActivity offers
 * its pages under the same name.
 */
public class AppInterface {
    private Context context;

    public AppInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void appLoginFailed(String text) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @JavascriptInterface
    public void appLoginSuccess() {
    }

    @JavascriptInterface
    public void showSource(String html) {
    }

    @JavascriptInterface
    public void download(String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @JavascriptInterface
    public void goBack() {
        if (context instanceof Activity) {
            ((Activity) context).onBackPressed();
        }
    }

    @JavascriptInterface
    public void openWeb(String title, String url) {
        Intent intent = new Intent(context, FwWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
