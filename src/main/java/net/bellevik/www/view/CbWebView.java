package net.bellevik.www.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * The page web view MainActivity navigates back through.
 */
public class CbWebView extends WebView {

    /**
     * This is code-only; inflating from XML would need a (Context, AttributeSet) constructor.
     */
    public CbWebView(Context context) {
        super(context);
    }
}
