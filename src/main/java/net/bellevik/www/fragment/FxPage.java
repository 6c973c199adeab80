package net.bellevik.www.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import net.bellevik.www.activity.MainActivity;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.view.CbWebView;

/**
 * 发现: the discovery page (its address comes with /api/config), loaded when first shown and registered with
 * MainActivity while shown, so back walks its history first.
 */
public class FxPage extends BaseFragment {
    private CbWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made here, so webView is null until onCreateView has run.
        webView = new CbWebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @Override
    protected void onFragmentFirstVisible() {
        // Loaded once, on first show; an empty stored discovery URL falls back to
        // Contast.homeFxUrl.
        webView.loadUrl(TextUtils.isEmpty(ShareUtils.getDiscoveryUrl()) ? Contast.homeFxUrl : ShareUtils.getDiscoveryUrl());
    }

    /**
     * Gives MainActivity this view while shown and null when hidden, so back walks only the
     * visible page's history. The host must be MainActivity.
     */
    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        ((MainActivity) getActivity()).setWebView(isVisible ? webView : null);
    }
}
