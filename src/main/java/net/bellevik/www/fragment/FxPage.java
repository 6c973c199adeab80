package net.bellevik.www.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import net.bellevik.www.activity.MainActivity;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.view.CbWebView;

/**
 * 发现: the discovery page (its address comes with /api/config), registered with MainActivity so back walks its
 * history first.
 */
public class FxPage extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CbWebView webView = new CbWebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ShareUtils.getDiscoveryUrl());
        ((MainActivity) getActivity()).setWebView(webView);
        return webView;
    }
}
