package net.bellevik.www.activity;

/**
 * The titled web page of WebViewActivity ("url", "title") for event (活动) pages, whose ActivityBean comes under "activity".
 */
public class ActivityWebViewActivity extends WebViewActivity {
}
