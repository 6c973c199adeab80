package net.bellevik.www.activity;

/**
 * The titled web page of WebViewActivity ("url", "title") for service (服务) pages: links of the services tab and the launch ad.
 */
public class FwWebViewActivity extends WebViewActivity {
}
