package net.bellevik.www.activity;

/**
 * The titled web page of WebViewActivity ("url", "title") for the fixed pages of the personal centre and the settings.
 */
public class SetWebViewActivity extends WebViewActivity {
}
