package net.bellevik.www.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The services page web view, placed inside a CustomSwipeToRefresh.
 */
public class MyWebView extends WebView {

    /**
     * XML inflation calls the (Context, AttributeSet) constructor.
     */
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
