/*
 * Shows a web page inside a fragment and hands in-page navigation to a separate activity.
 * onCreateView inflates the layout, and initView wires the views, applies settings, installs the
 * page and browser-chrome callbacks and only then loads the page, so the progress bar and refresh
 * spinner react from the first load. Pull-to-refresh reloads the page, and the back area steps
 * back through the page history. A web file chooser request parks its callback in a field that
 * onActivityResult later answers, so the two share that state across the activity round trip.
 */
package net.bellevik.www.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.bellevik.www.R;
import net.bellevik.www.activity.FwWebViewActivity;
import net.bellevik.www.bean.AppInterface;
import net.bellevik.www.utils.FileUtils;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.view.MyWebView;
import net.bellevik.www.widget.CustomSwipeToRefresh;

public class ServicePage extends BaseFragment {
    private Uri uri;
    private String path;
    /**
     * Request codes matched in onActivityResult: FLAG_TAKE_IMAGE sends a picked item back to the
     * page's file chooser, while FLAG_TAKE_FILE only resolves a local path.
     */
    public static final int FLAG_TAKE_IMAGE = 146;
    public static final int FLAG_TAKE_FILE = 147;
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Pending file chooser callback set by onShowFileChooser; it is reset to null only when the
     * result carries no data.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    private ProgressBar pbMain;
    private TextView tvTitle;
    private ImageView ivBack;
    private MyWebView webView;
    /**
     * Fallback start page, used only when ShareUtils holds no services URL (null or empty).
     */
    private String mainUrl = "http://cms.portal.example/source/pages/pagetpl.html";
    private String articleId;
    private int type;
    private boolean isFirst = true;
    private LinearLayout llBack;
    private CustomSwipeToRefresh swMain;

    public ServicePage() {

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bm_page, container, false);
        initView(rootView);
        return rootView;
    }

    private void initWebView() {
        // The script bridge is added before loadUrl so that scripts on the first page can already
        // reach AppInterface under the name JsInterface.
        webView.addJavascriptInterface(new AppInterface(getActivity()), "JsInterface");

        // ShareUtils.getServicesUrl is read twice; an empty result falls back to mainUrl.
        webView.loadUrl(TextUtils.isEmpty(ShareUtils.getServicesUrl()) ? mainUrl : ShareUtils.getServicesUrl());

    }

    private void initView(View rootView) {
        ivBack = rootView.findViewById(R.id.iv_back);
        tvTitle = rootView.findViewById(R.id.tv_title);
        pbMain = rootView.findViewById(R.id.pb_main);
        llBack = rootView.findViewById(R.id.ll_back);
        swMain = rootView.findViewById(R.id.sw_main);
        swMain.setColorSchemeResources(R.color.main);
        webView = rootView.findViewById(R.id.webView);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At the first page there is no history, so a tap does nothing.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        tvTitle.setText("服务");
        // The clients are installed before initWebView calls loadUrl, so the first page's start,
        // progress and finish events reach them.
        initWebSettings();
        initWebViewClient();
        initWebChromeClient();
        initWebView();
        swMain.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner that this pull starts is stopped in onPageFinished.
                webView.reload();
            }
        });
        swMain.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                // The page scrolls inside the WebView, so the refresh gesture is allowed only
                // while the page sits at its top, scrollY 0.
                return webView.getScrollY() > 0;
            }
        });
    }

    public void getShare(String title, String type, String articleId, String url) {
        // articleId must be non-null and at least five characters long, or substring throws.
        articleId.substring(5);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> filePathCallback) {
        // Only stores the callback, which onActivityResult answers later.
        mUploadMessageForAndroid5 = filePathCallback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A request code other than the two flags falls through with no effect.
        if (requestCode != FLAG_TAKE_IMAGE) {
            if (requestCode == FLAG_TAKE_FILE) {
                if (data == null)
                    return;
                uri = data.getData();
                // Build.VERSION.SDK is the API level as text, so it is parsed before comparing. At
                // level 19 and above, the value from uri.getPath is overwritten by the FileUtils
                // lookup.
                if (Integer.valueOf(Build.VERSION.SDK) >= 19) {
                    path = uri.getPath();
                    path = FileUtils.getPath_above19(getActivity(), uri);
                } else {
                    path = FileUtils.getFilePath_below19(getActivity(), uri);
                }
                // The part after the last slash, e.g. /sdcard/a/b.pdf gives b.pdf; with no slash,
                // lastIndexOf gives -1 and the whole path is kept.
                String name = path.substring(path.lastIndexOf("/") + 1);

            }

        } else {
            // Without a pending chooser callback there is nothing to answer.
            if (null == mUploadMessageForAndroid5)
                return;
            // A cancelled pick arrives with no data. Answering null tells the page that the
            // chooser closed empty, and clearing the field lets the next chooser start fresh.
            if (data == null) {
                mUploadMessageForAndroid5.onReceiveValue(null);
                mUploadMessageForAndroid5 = null;
                return;
            }
            uri = data.getData();
            if (Integer.valueOf(Build.VERSION.SDK) >= 19) {
                // The picked URI goes back to the page as a one-element array.
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{uri});

            }
        }
    }

    private void initWebSettings() {
        WebSettings ws = webView.getSettings();
        webView.requestFocusFromTouch();


        // 支持js脚本的使用。
        ws.setJavaScriptEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON);
        // 内容过宽时缩放web内容。
        ws.setUseWideViewPort(true);
        // 内容过宽时缩放web内容。
        ws.setLoadWithOverviewMode(true);
        // Zoom is turned off altogether, and its on-screen controls are hidden as well.
        ws.setSupportZoom(false);
        ws.setDisplayZoomControls(false);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.supportMultipleWindows();
        ws.setSupportMultipleWindows(true);
        // Nothing is kept locally between visits, and LOAD_NO_CACHE fetches each page from the
        // network every time.
        ws.setDomStorageEnabled(false);
        ws.setDatabaseEnabled(false);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setAppCacheEnabled(false);
        ws.setAppCachePath(webView.getContext().getCacheDir().getAbsolutePath());
        ws.setAllowFileAccess(true);
        ws.setNeedInitialFocus(true);
        // Images load automatically only on API 19 and above.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ws.setLoadsImagesAutomatically(true);
        } else {
            ws.setLoadsImagesAutomatically(false);
        }
        ws.setNeedInitialFocus(true);
        ws.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21, plain HTTP resources are blocked on HTTPS pages.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

    }

    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of going on.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar is shown here and hidden in onPageFinished, and onProgressChanged fills
                // it in between on a 0 to 100 scale.
                pbMain.setVisibility(View.VISIBLE);
                pbMain.setMax(100);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pbMain.setVisibility(View.GONE);
                // The back arrow is visible only while there is history to go back to; INVISIBLE
                // keeps its space in the layout.
                if (view.canGoBack()) ivBack.setVisibility(View.VISIBLE);
                else ivBack.setVisibility(View.INVISIBLE);
                swMain.setRefreshing(false);
            }

            // Every navigation the page starts is opened in FwWebViewActivity, and returning true
            // keeps this WebView on its current page. The title is everything after the last
            // title=, so ?id=3&title=News gives News, but title=News&x=1 gives News&x=1. For
            // bellevik links, the first occurrence of bellevik is replaced with http.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    if (request.getUrl().toString().startsWith("bellevik://")) {
                        String url = request.getUrl().toString();
                        String title = "";
                        if (url.contains("title="))
                            title = url.substring(url.lastIndexOf("title=") + "title=".length());
                        startActivity(new Intent(getActivity(), FwWebViewActivity.class).putExtra("url", url.replaceFirst("bellevik", "http")).putExtra("title", title));
                    } else {
                        String url = request.getUrl().toString();
                        String title = "";
                        if (url.contains("title="))
                            title = url.substring(url.lastIndexOf("title=") + "title=".length());
                        startActivity(new Intent(getActivity(), FwWebViewActivity.class).putExtra("url", url).putExtra("title", title));
                    }
                } else {
                    // Below API 21, the same routing runs on the string form of the request.
                    if (request.toString().startsWith("bellevik://")) {
                        String url = request.toString();
                        String title = "";
                        if (url.contains("title="))
                            title = url.substring(url.lastIndexOf("title=") + "title=".length());
                        startActivity(new Intent(getActivity(), FwWebViewActivity.class).putExtra("url", url.replaceFirst("bellevik", "http")).putExtra("title", title));
                    } else {
                        String url = request.toString();
                        String title = "";
                        if (url.contains("title="))
                            title = url.substring(url.lastIndexOf("title=") + "title=".length());
                        startActivity(new Intent(getActivity(), FwWebViewActivity.class).putExtra("url", url).putExtra("title", title));
                    }
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

                super.onReceivedHttpError(view, request, errorResponse);
            }
        });
    }

    private void initWebChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {

            private Bitmap mDefaultVideoPoster;

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }


            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that the app handles the chooser; here the
                // callback is only stored.
                onenFileChooseImpleForAndroid(filePathCallback);
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output goes to logcat under the tag MyApplication, and returning
                // true marks each message as handled.
                Log.d("MyApplication", consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return true;
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                if (mDefaultVideoPoster == null) {
                    return mDefaultVideoPoster;
                }
                return super.getDefaultVideoPoster();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100, matching the max set in onPageStarted.
                pbMain.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

        });
    }

    /**
     * Runs the page's Submit function. evaluateJavascript exists only from API 19, so older
     * versions go through loadUrl with a javascript: URL. In both cases the result is ignored.
     */
    public void onViewClicked() {
        if (Build.VERSION.SDK_INT < 19) {
            webView.loadUrl("javascript:Submit()");
        } else {
            webView.evaluateJavascript(
                    "javascript:Submit()",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
        }
    }
}
