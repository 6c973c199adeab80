package net.bellevik.www.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bellevik.www.R;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.bean.ArticleStatusBean;
import net.bellevik.www.bean.JoinActivityListBean;
import net.bellevik.www.bean.NewsCommentListBean;
import net.bellevik.www.bean.UserInfoBean;
import net.bellevik.www.utils.ColorUtils;
import net.bellevik.www.utils.CommonUtils;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.utils.SystemUtils;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;

import okhttp3.FormBody;

/**
 * Implements View.OnClickListener so one onClick switch handles every native button registered in
 * initView.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private LinearLayout llCopy;
    private WebView webView;
    private String title;
    private String url;
    private String articleId;
    private long topic_id;
    private LinearLayout llComment;
    private ImageView ivCollection;
    private ImageView ivPrise;
    private LinearLayout llToComment;
    private LinearLayout llCommentView;
    private TextView tvTextLength;
    private EditText etContent;
    private TextView tvCommit;
    private ConstraintLayout root;
    private String baseUrl = "http://channel.example/source/app/app_ashow.aspx?id=";
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    private Uri uri;
    /**
     * The full-screen video view from onShowCustomView, kept so onHideCustomView can remove it
     * from fullVideo again.
     */
    private View customView;
    private FrameLayout fullVideo;
    private LinearLayout llShare;
    private LinearLayout llJoin;
    private Button btJoin;
    private TextView tvCount;
    private int type;
    private ProgressBar pbMain;
    private ProgressDialog progressDialog;
    private String path;
    /**
     * isActivity is set when the launching Intent carries an "activity" extra and switches the
     * bottom bar to sign-up; fromSubject makes the back button walk the WebView history before
     * closing.
     */
    private boolean isActivity, fromSubject;
    /**
     * The src of the first image that showSource found in the last finished page; toShare uses it
     * as the share thumbnail and falls back to the app logo when it is empty or null.
     */
    private String firstImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ColorUtils.setStatusBar(this, getResources().getColor(R.color.white));
        // initView must run before initData, because initData writes to tvTitle and the bottom
        // bars, and it installs the WebView settings and clients before initData loads the first
        // URL.
        initView();
        initData(getIntent());
        // Registered here and unregistered in onDestroy, so login broadcasts reach this screen for
        // its whole lifetime.
        registerBroadcast();
        // The comment count is loaded here for the id from the first Intent; onRestart and a
        // successful addComment load it again.
        initCount();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance re-reads the new Intent's extras and loads its URL in the same
        // WebView; the comment count is not reloaded here.
        initData(intent);
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("loginOut");
        intentFilter.addAction("login");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an action cannot match a case, and switching on a null String
            // would throw a NullPointerException.
            if (intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "login":
                    // Refresh the stored user info and the status of the current page
                    getUserInfo();
                    // Picks the same status calls as initData: like and collection state for an
                    // article, the sign-up state for an activity page.
                    if (!isActivity && !TextUtils.isEmpty(articleId)) {
                        getStatus("1");
                        getStatus("2");
                    } else if (!TextUtils.isEmpty(articleId)) {
                        getActivityStatus();
                    }
                    break;
                // Logout is received but changes nothing on this screen.
                case "loginOut":
                    break;
            }
        }
    };

    private void getUserInfo() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread because MyOkhttp.get waits for the response; the result is
                // only handed to views inside runOnUiThread.
                String post = MyOkhttp.get(Contast.getUserInfo);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String data, String msg) {
                                UserInfoBean bean = new Gson().fromJson(data, UserInfoBean.class);
                                // Profile fields are stored through ShareUtils so later reads see
                                // the refreshed values; a reply without a data object stores
                                // nothing.
                                if (bean.data != null) {
                                    ShareUtils.setMemberName(bean.data.nickName);
                                    ShareUtils.setSex(bean.data.sex);
                                    ShareUtils.setPhone(bean.data.mobile);
                                    ShareUtils.setAvatar(bean.data.avatar);
                                    ShareUtils.setRealName(bean.data.realName);
                                    ShareUtils.setUserId(bean.data.id + "");
                                }
                            }

                            @Override
                            public void fail(String msg) {
                                ToastUtils.toast(msg);

                            }

                            @Override
                            public void nul() {

                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    private void initView() {
        // The dialog is shown only while joinActivity waits for the sign-up reply.
        progressDialog = new ProgressDialog(this, R.style.AlertsProgress);
        progressDialog.setMessage("\u62a5\u540d\u4e2d...");
        progressDialog.setCanceledOnTouchOutside(false);
        llCopy = findViewById(R.id.ll_copy);
        fullVideo = findViewById(R.id.full_video);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        webView = findViewById(R.id.webView);
        llComment = findViewById(R.id.ll_comment);
        ivCollection = findViewById(R.id.iv_collection);
        ivPrise = findViewById(R.id.iv_prise);
        llToComment = findViewById(R.id.ll_to_comment);
        llCommentView = findViewById(R.id.ll_comment_view);
        etContent = findViewById(R.id.et_content);
        tvTextLength = findViewById(R.id.tv_text_length);
        tvCommit = findViewById(R.id.tv_commit);
        root = findViewById(R.id.root);
        llShare = findViewById(R.id.ll_share);
        llJoin = findViewById(R.id.ll_join);
        btJoin = findViewById(R.id.bt_join);
        tvCount = findViewById(R.id.tv_count);
        pbMain = findViewById(R.id.pb_main);
        // All clickable views share this activity as their listener; onClick tells them apart by
        // view id.
        ivCollection.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
        ivPrise.setOnClickListener(this);
        tvCount.setOnClickListener(this);
        llToComment.setOnClickListener(this);
        btJoin.setOnClickListener(this);
        llShare.setOnClickListener(this);
        // Settings and both clients are installed before initData loads any URL, so the first page
        // already runs with them.
        initWebSettings();
        initWebViewClient();
        initWebChromeClient();
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 800, e.g. 12 typed characters display 12/800.
                tvTextLength.setText(etContent.getText().length() + "/800");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvCommit.setOnClickListener(this);
    }


    /**
     * Reads the extras that drive the page: url, id, title, fromSubject, share and activity. Every
     * call overwrites the previous values, so onNewIntent switches the screen to the new page; the
     * like, collection and sign-up lookups run only when ShareUtils holds a login token.
     */
    public void initData(Intent intent) {
        url = intent.getStringExtra("url");
        articleId = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        fromSubject = intent.getBooleanExtra("fromSubject", false);
        // Titles over 16 characters are cut, e.g. a 20-character title shows its first 16
        // characters followed by three dots; onReceivedTitle later replaces it with the page's own
        // title.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setText("\u6807\u9898");
        } else {
            if (title.length() > 16) {
                tvTitle.setText(title.substring(0, 16) + "...");
            } else {
                tvTitle.setText(title);
            }
        }
        boolean share = intent.getBooleanExtra("share", false);
        isActivity = intent.hasExtra("activity");
        if (isActivity) {
            // Without a token the sign-up button keeps its layout state; tapping it sends the user
            // to login instead.
            if (!TextUtils.isEmpty(ShareUtils.getToken())) {
                getActivityStatus();
            }
            llComment.setVisibility(View.GONE);
            llJoin.setVisibility(View.VISIBLE);
        } else {
            // With no article id there is nothing to like, collect or comment on, so the comment
            // bar is hidden.
            if (TextUtils.isEmpty(articleId)) {
                llComment.setVisibility(View.GONE);
            } else {
                llComment.setVisibility(View.VISIBLE);
                llJoin.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(ShareUtils.getToken())) {
            if (!isActivity && !TextUtils.isEmpty(articleId)) {
                // Load the like and collection state of the article
                getStatus("1");
                getStatus("2");
            }
        }
        // Loading happens last, once the url field holds the new address that setBridge compares
        // hosts against.
        initWebView();
    }

    @Override
    public void onBackPressed() {
        // Only pages opened from a subject step back through the WebView history; other pages
        // close on the first back press.
        if (fromSubject) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }

    private void getActivityStatus() {
        // Disabled while the lookup runs so a tap cannot start a sign-up before the current state
        // is known; each reply path sets it again.
        btJoin.setEnabled(false);
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The same endpoint is read with GET here to learn the sign-up state and posted to
                // by joinActivity to sign up.
                FormBody.Builder build = HttpUtils.getBuild().add("activity_id", articleId);
                String post = MyOkhttp.get(Contast.getActivities, build.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String data, String msg) {
                                JoinActivityListBean bean = new Gson().fromJson(data, JoinActivityListBean.class);
                                // A non-empty list means the user already signed up for this
                                // activity, so the button is locked with the joined label and the
                                // disabled background.
                                if (bean.data != null && bean.data.size() > 0) {
                                    btJoin.setText("\u5df2\u62a5\u540d");
                                    btJoin.setEnabled(false);
                                    btJoin.setBackgroundResource(R.drawable.cant_click_sele);
                                } else {
                                    btJoin.setText("\u62a5   \u540d");
                                    btJoin.setEnabled(true);
                                    btJoin.setBackgroundResource(R.drawable.login_sele);
                                }
                            }

                            @Override
                            public void fail(String msg) {
                                // A failed or empty reply leaves the label as it was but makes the
                                // button tappable again.
                                btJoin.setEnabled(true);

                            }

                            @Override
                            public void nul() {
                                btJoin.setEnabled(true);

                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * type "1" asks for the like state of articleId and "2" for its collection state, matching the
     * icon chosen below.
     */
    private void getStatus(String type) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder build = HttpUtils.getBuild().add("type", type).add("article_id", articleId);
                String post = MyOkhttp.get(Contast.collectionOrPrise, build.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String data, String msg) {
                                ArticleListBean bean = new Gson().fromJson(data, ArticleListBean.class);
                                // Only a non-empty list changes an icon, to its selected drawable;
                                // an empty list leaves whatever icon is already shown.
                                if (bean.data != null && bean.data.size() > 0) {
                                    if (type.equals("1")) {
                                        ivPrise.setBackgroundResource(R.drawable.prise_icon_sele);
                                    } else {
                                        ivCollection.setBackgroundResource(R.drawable.collection_icon_sele);
                                    }
                                }
                            }

                            @Override
                            public void fail(String msg) {
                            }

                            @Override
                            public void nul() {

                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * setBridge runs before loadUrl so the first page already has, or lacks, the JavaScript
     * interfaces when its scripts start.
     */
    private void initWebView() {
        setBridge(webView, url);
        webView.loadUrl(url);
    }

    // Only the app's own pages, on the API host or the host of the page it opened here, get the native bridge
    private void setBridge(WebView view, String link) {
        // A null link, or one without a host, removes both interfaces. For example, if the screen
        // was opened on host A, a later link to host A keeps the bridge, and a link to host B
        // drops it unless B is the host of Contast.baseUrl.
        String host = link == null ? null : Uri.parse(link).getHost();
        if (host != null && (host.equals(Uri.parse(Contast.baseUrl).getHost()) || host.equals(Uri.parse(url).getHost()))) {
            // The same object is exposed under two names; the script injected in onPageFinished
            // uses local_obj, and JsInterface is the other name a page can call.
            view.addJavascriptInterface(this, "JsInterface");
            view.addJavascriptInterface(this, "local_obj");
        } else {
            view.removeJavascriptInterface("JsInterface");
            view.removeJavascriptInterface("local_obj");
        }
    }

    /**
     * Bridge methods run on a WebView background thread, not the UI thread. Each call counts one
     * failure and opens LoginActivity with request code 107 for the first three calls; from the
     * fourth on it does nothing.
     */
    @JavascriptInterface
    public void appLoginFailed(String text) {
        loginTimes++;
        if (loginTimes < 4) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 107);
        }
    }

    @JavascriptInterface
    public void appLoginSuccess() {
    }

    @JavascriptInterface
    public void throwError() {
    }

    /**
     * Called by the script injected in onPageFinished with the page html; the chosen image path is
     * kept for toShare.
     */
    @JavascriptInterface
    public void showSource(String html) {
        firstImagePath = getImagePath(html);
    }

    /**
     * Counts appLoginFailed calls for the life of this activity; nothing here resets it.
     */
    int loginTimes = 0;

    // Returns the src of the first image in the html, or an empty string
    public String getImagePath(String htmlCode) {
        String imageUrl = "";
        // The pattern needs an img tag whose src ends in one of the listed image extensions,
        // ignoring case. A quoted src is taken whole, e.g. <img src="a b.jpg"> gives a b.jpg. An
        // unquoted src can run into later attributes, so it is cut at the first whitespace, e.g.
        // <img src=a.png class=b.png> first matches a.png class=b.png and returns a.png.
        Pattern p = Pattern.compile("<img\\b[^>]*\\bsrc\\b\\s*=\\s*('|\")?([^'\"\n\r\f>]+(\\.jpg|\\.bmp|\\.gif|\\.png|\\.jpe|\\.jpeg|\\.pic)\\b)[^>]*>", Pattern.CASE_INSENSITIVE);
        Matcher m_image = p.matcher(htmlCode);
        if (m_image.find()) {
            String quote = m_image.group(1);
            String src = (quote == null || quote.trim().length() == 0) ? m_image.group(2).split("\\s+")[0] : m_image.group(2);
            imageUrl += src;
        }
        return imageUrl;
    }

    /**
     * The count is the size of the comment list returned for articleId, e.g. a list of 5 shows 5;
     * an empty list, a failure or a null reply all show 0.
     */
    private void initCount() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String post = MyOkhttp.get(Contast.addComment + articleId + "/comments");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String data, String msg) {
                                NewsCommentListBean bean = new Gson().fromJson(data, NewsCommentListBean.class);
                                if (bean != null && bean.data != null && bean.data.size() > 0) {
                                    tvCount.setText(bean.data.size() + "");
                                } else {
                                    tvCount.setText("0");
                                }
                            }

                            @Override
                            public void fail(String msg) {
                                tvCount.setText("0");
                            }

                            @Override
                            public void nul() {
                                tvCount.setText("0");
                            }
                        });
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void download(String shareUrl) {
        // Hands the address to whichever app handles ACTION_VIEW for it; if none is installed,
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(shareUrl));
        startActivity(intent);
    }

    @JavascriptInterface
    public void goBack() {
        // Closes this screen directly, without the WebView history step that onBackPressed may
        // take.
        finish();
    }

    @JavascriptInterface
    public void openWeb(String title, String url) {
        // The new screen gets only title and url extras, so its initData hides the comment bar and
        // skips the like and collection lookups.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @JavascriptInterface
    public void upLoadfile(int type) {
        this.type = type;
    }

    private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> filePathCallback) {
        mUploadMessageForAndroid5 = filePathCallback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result with code 111 reloads the page, whatever request started it.
        if (resultCode == 111) {
            webView.reload();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void initWebSettings() {
        WebSettings settings = webView.getSettings();
        webView.requestFocusFromTouch();
        // JavaScript must be on for the bridge methods and the script injected in onPageFinished.
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.supportMultipleWindows();
        // DOM storage
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // LOAD_DEFAULT uses cached resources as the HTTP headers allow; app cache files go under
        // the app's cache directory.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(webView.getContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setNeedInitialFocus(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        settings.setNeedInitialFocus(true);
        settings.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, http resources inside an https page are blocked.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Text zoom comes from a stored preference, in percent as WebSettings expects, so every
        // page opens at the user's chosen size.
        settings.setTextZoom(ShareUtils.getWebTextSize());
        String agent = settings.getUserAgentString();
        // The suffix is appended with no separator, so the user agent sent to pages ends in
        // Bellevik.
        settings.setUserAgentString(agent + "Bellevik");
    }

    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String s, Bitmap bitmap) {
                super.onPageStarted(view, s, bitmap);
                pbMain.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String s) {
                // Hides the bar that onPageStarted showed. The script injected next only reaches
                // showSource when setBridge left local_obj attached for this page's host, and it
                // wraps the inner html of the html element in head tags.
                pbMain.setVisibility(View.GONE);
                // Hand the page html to showSource to pick a share thumbnail
                view.loadUrl("javascript:window.local_obj.showSource(" + "'<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                super.onPageFinished(view, s);

            }

            // Every navigation is handled here and true is returned on each path, so the WebView
            // never loads a link on its own; plain links go through setBridge and then loadUrl so
            // the bridge matches the new host.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String requestString = request.getUrl().toString();
                    if (requestString.startsWith("article://")) {
                        String articleId = getValueByName(request.getUrl().toString(), "id");
                        if (!TextUtils.isEmpty(articleId)) {
                            WebViewActivity.this.articleId = articleId;
                            llComment.setVisibility(View.VISIBLE);
                        }
                        setBridge(view, requestString.replace("article://", ""));
                        view.loadUrl(requestString.replace("article://", ""));
                    } else if (requestString.startsWith("toshare://wx")) {
                        toShare(true, SHARE_MEDIA.WEIXIN);
                    } else if (requestString.startsWith("toshare://circle")) {
                        toShare(true, SHARE_MEDIA.WEIXIN_CIRCLE);
                    } else if (requestString.startsWith("toshare://dx")) {
                        toShare(true, SHARE_MEDIA.SMS);
                    } else if (requestString.startsWith("toshare://QQ")) {
                        toShare(true, SHARE_MEDIA.QQ);
                    } else if (requestString.startsWith("toshare://dingding")) {
                        toShare(true, SHARE_MEDIA.DINGTALK);
                    } else {
                        setBridge(view, requestString);
                        view.loadUrl(requestString);
                    }
                } else {
                    String requestString = request.toString();
                    if (requestString.startsWith("article://")) {
                        view.loadUrl(requestString.replace("article://", ""));
                        String articleId = getValueByName(requestString, "id");
                        if (!TextUtils.isEmpty(articleId)) {
                            WebViewActivity.this.articleId = articleId;
                            llComment.setVisibility(View.VISIBLE);
                        }
                    } else if (requestString.startsWith("toshare://wx")) {
                        toShare(true, SHARE_MEDIA.WEIXIN);
                    } else if (requestString.startsWith("toshare://circle")) {
                        toShare(true, SHARE_MEDIA.WEIXIN_CIRCLE);
                    } else {
                        view.loadUrl(requestString);
                    }
                }
                return true;
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                super.onReceivedError(view, request, error);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

                super.onReceivedHttpError(view, request, errorResponse);
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Serve the simsun font from the app assets
                WebResourceResponse webResourceResponse = super.shouldInterceptRequest(view, url);
                // Any request whose address contains /font/simsun.ttf gets the bundled asset
                // instead of a network fetch; if the asset cannot be opened, the default response
                // from super is returned.
                if (url != null && url.contains("/font/simsun.ttf")) {
                    InputStream stream = null;
                    try {
                        stream = WebViewActivity.this.getAssets().open("fonts/simsun.ttf");
                        webResourceResponse = new WebResourceResponse("application/x-fonts-ttf", "UTF8", stream);
                        return webResourceResponse;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return webResourceResponse;
            }

        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not saved in the app; the file address is handed to an external
                // viewer through ACTION_VIEW.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

    }

    // Returns the value of the named query parameter, or an empty string
    public String getValueByName(String url, String name) {
        // Everything after the first ? is split on &, e.g. a url ending in ?id=42&x=1 with name id
        // gives 42. Without a ? indexOf returns -1, so the whole string is searched. A parameter
        // with no value, such as id=, gives an empty string just like a missing one.
        String[] split = url.substring(url.indexOf("?") + 1).split("&");
        for (String s : split) {
            if (s.startsWith(name + "=")) {
                return s.replace(name + "=", "");
            }
        }
        return "";
    }

    private void initWebChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {

            private Bitmap mDefaultVideoPoster;

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Page titles replace the Intent title and are cut the same way as in initData
                // once longer than 16 characters.
                if (title.length() > 16) {
                    tvTitle.setText(title.substring(0, 16) + "...");
                } else {
                    tvTitle.setText(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                onenFileChooseImpleForAndroid(filePathCallback);
                return true;
            }

            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100 and feeds the top bar that onPageStarted shows.
                pbMain.setProgress(progress);
                super.onProgressChanged(view, progress);
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                if (mDefaultVideoPoster == null) {
                    return mDefaultVideoPoster;
                }
                return super.getDefaultVideoPoster();
            }

            // Full screen video: show the custom view in landscape
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                customView = view;
                fullVideo.setVisibility(View.VISIBLE);
                // fullVideo is brought to the front so it covers the title bar and the page while
                // the video plays.
                fullVideo.addView(customView);
                fullVideo.bringToFront();
                WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                WebViewActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            @Override
            public void onHideCustomView() {
                // There is nothing to remove if no full-screen view was ever shown.
                if (customView == null) {
                    return;
                }
                fullVideo.removeView(customView);
                fullVideo.setVisibility(View.GONE);
                // Leaving full screen forces portrait, not the orientation in effect before the
                // video started.
                WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                WebViewActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
    }

    /**
     * Runs the page's own Submit() function: through evaluateJavascript from KitKat on, through a
     * javascript: URL load before it; any returned value is ignored.
     */
    public void onViewClicked() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:Submit()");
        } else {
            webView.evaluateJavascript("javascript:Submit()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both back views go through onBackPressed, so the fromSubject history rule applies to
            // them too.
            case R.id.ll_back:
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_collection:
                collection(true);
                break;
            case R.id.tv_count:
                Intent intentNewsCommentList = new Intent(this, NewsCommentListActivity.class).putExtra("articleId", articleId);
                startActivity(intentNewsCommentList);
                break;
            case R.id.iv_prise:
                collection(false);
                break;
            case R.id.bt_join:
                // Without a token the user is sent to login; the login broadcast then refreshes
                // the sign-up state.
                if (TextUtils.isEmpty(ShareUtils.getToken())) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // The joined label set by getActivityStatus and joinActivity begins with this
                    // character, so a user shown as joined cannot sign up twice.
                    if (!btJoin.getText().toString().contains("\u5df2")) {
                        joinActivity();
                    }
                }
                break;
            case R.id.tv_commit:
                String content = etContent.getText().toString().trim();
                // Empty or whitespace-only text shows a hint toast and sends nothing.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.toast("\u8bf4\u70b9\u4ec0\u4e48\u5427...");
                    return;
                }
                // Disabled until addComment gets a reply; each reply path enables it again, so
                // repeated taps cannot post the same text twice.
                tvCommit.setEnabled(false);
                addComment(content);
                break;
            case R.id.ll_to_comment:
                if (TextUtils.isEmpty(ShareUtils.getToken())) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Installs the layout listener that swaps the comment bar for the input row,
                    // then opens the keyboard and focuses the input.
                    controlKeyboardLayout(root);
                    CommonUtils.showSoftInput(this, etContent);
                    etContent.post(() -> etContent.requestFocus());
                }
                break;
            case R.id.ll_share:
                // The share bar opens the platform panel; toShare ignores the platform argument
                // when isDirect is false.
                toShare(false, SHARE_MEDIA.WEIXIN);
                break;
            default:
                break;
        }

    }

    private void addComment(String content) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The comment text is posted with an empty replyToId to the comments address of
                // articleId.
                FormBody.Builder build = HttpUtils.getBuild().add("content", content).add("replyToId", "");
                String post = MyOkhttp.post(Contast.addComment + articleId + "/comments", build.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String data, String msg) {
                                ToastUtils.toast("\u8bc4\u8bba\u6210\u529f");
                                CommonUtils.hideSoftInput(WebViewActivity.this, etContent);
                                etContent.setText("");
                                tvCommit.setEnabled(true);
                                // On success the input is cleared and the count reloaded, so the
                                // new comment shows in tvCount.
                                initCount();
                            }

                            @Override
                            public void fail(String msg) {
                                ToastUtils.toast(msg);
                                tvCommit.setEnabled(true);
                            }

                            @Override
                            public void nul() {
                                ToastUtils.toast("\u8bc4\u8bba\u5931\u8d25");
                                tvCommit.setEnabled(true);
                            }
                        });
                    }
                });
            }
        });
    }

    // isDirect: share straight to the given platform instead of opening the share panel
    private void toShare(boolean isDirect, SHARE_MEDIA share_media) {
        UMImage image;
        if (!TextUtils.isEmpty(firstImagePath)) {
            image = new UMImage(this, firstImagePath);
        } else {
            image = new UMImage(this, R.drawable.logo_white);
        }
        // Shares the page currently shown, not the launch url, since links may have navigated
        // elsewhere; the title also comes from that page.
        UMWeb web = new UMWeb(webView.getUrl());
        web.setTitle(webView.getTitle());
        web.setThumb(image);
        web.setDescription("  ");
        if (isDirect) {
            new ShareAction(this)
                    .withMedia(web)
                    .setPlatform(share_media)
                    .setCallback(shareListener).share();
        } else {
            // Panel mode lists five platforms and lets the user choose one.
            new ShareAction(WebViewActivity.this)
                    .withMedia(web)
                    .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.DINGTALK, SHARE_MEDIA.SMS)
                    .setCallback(shareListener)
                    .open();
        }
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // When the error text contains the fixed phrase tested below, the toast is picked by
            // platform: DINGTALK and QQ get their own messages and every other platform gets the
            // third one; any other error shows its own message.
            String message = t.getMessage();
            if (message.contains("\u6ca1\u6709\u5b89\u88c5")) {
                if (platform == SHARE_MEDIA.DINGTALK) {
                    ToastUtils.toast("\u5f88\u62b1\u6b49\uff0c\u60a8\u5c1a\u672a\u5b89\u88c5\u9489\u9489\u5e94\u7528");
                } else if (platform == SHARE_MEDIA.QQ) {
                    ToastUtils.toast("\u5f88\u62b1\u6b49\uff0c\u60a8\u5c1a\u672a\u5b89\u88c5QQ");
                } else {
                    ToastUtils.toast("\u5f88\u62b1\u6b49\uff0c\u60a8\u5c1a\u672a\u5b89\u88c5\u5fae\u4fe1");
                }
            } else {
                ToastUtils.toast(t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.toast("\u53d6\u6d88\u5206\u4eab");
        }
    };

    private void joinActivity() {
        // Shown unless the activity is finishing, and dismissed below before the reply is checked,
        // whatever it says.
        if (progressDialog != null && !this.isFinishing()) {
            progressDialog.show();
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder build = HttpUtils.getBuild().add("activity_id", articleId);
                String post = MyOkhttp.post(Contast.getActivities, build.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String data, String msg) {
                                // Success locks the button in the same joined state that
                                // getActivityStatus sets.
                                ToastUtils.toast("\u62a5\u540d\u6210\u529f");
                                btJoin.setText("\u5df2\u62a5\u540d");
                                btJoin.setEnabled(false);
                                btJoin.setBackgroundResource(R.drawable.cant_click_sele);
                            }

                            @Override
                            public void fail(String msg) {
                                ToastUtils.toast(msg);

                            }

                            @Override
                            public void nul() {
                                ToastUtils.toast("\u62a5\u540d\u5931\u8d25");

                            }
                        });
                    }
                });
            }
        });
    }

    // isCollection: true toggles the collection, false toggles the like
    private void collection(boolean isCollection) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder build = HttpUtils.getBuild().add("article_id", articleId + "").add("type", isCollection ? "2" : "1");// 1: like, 2: collection
                String post = MyOkhttp.post(Contast.collectionOrPrise, build.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String data, String msg) {
                                ArticleStatusBean bean = new Gson().fromJson(data, ArticleStatusBean.class);
                                // Status 201 means the item is now marked and the selected icon is
                                // shown; any other status shows the plain icon.
                                if (bean.status == 201) {
                                    if (isCollection) {
                                        ivCollection.setBackgroundResource(R.drawable.collection_icon_sele);
                                        ToastUtils.toast("\u5df2\u6536\u85cf");
                                    } else {
                                        ivPrise.setBackgroundResource(R.drawable.prise_icon_sele);
                                        ToastUtils.toast("\u5df2\u70b9\u8d5e");
                                    }
                                } else {
                                    if (isCollection) {
                                        ivCollection.setBackgroundResource(R.drawable.collection_icon);
                                    } else {
                                        ivPrise.setBackgroundResource(R.drawable.prise_icon);
                                    }
                                }
                            }

                            @Override
                            public void fail(String msg) {
                                ToastUtils.toast(msg);
                            }

                            @Override
                            public void nul() {

                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another screen, such as the comment list, reloads the count so newly
        // added comments show.
        initCount();
    }

    /**
     * Swaps the comment bar and the comment input as the soft keyboard shows or hides.
     */
    private void controlKeyboardLayout(final View root) {
        final int screenHeight = SystemUtils.getDisplay(this).getHeight();
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    private Rect r = new Rect();

                    @Override
                    public void onGlobalLayout() {
                        WebViewActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        // Height covered by the keyboard
                        int rootInvisibleHeight = screenHeight - r.bottom;
                        // A visible frame that reaches the screen bottom means the keyboard is
                        // hidden, so the comment bar returns; otherwise the input row replaces it.
                        // Example: a screen of 1920 with r.bottom at 1100 gives 820, so the input
                        // row shows.
                        if (rootInvisibleHeight <= 0) {
                            if (llComment.getVisibility() != View.VISIBLE) {
                                llComment.setVisibility(View.VISIBLE);
                            }
                            if (llCommentView.getVisibility() != View.GONE) {
                                llCommentView.setVisibility(View.GONE);
                            }
                        } else {
                            if (llComment.getVisibility() != View.GONE) {
                                llComment.setVisibility(View.GONE);
                            }
                            if (llCommentView.getVisibility() != View.VISIBLE) {
                                llCommentView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }
}
