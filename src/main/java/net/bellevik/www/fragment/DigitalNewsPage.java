/*
 * Shows one web page in a bare WebView and falls back to a default address when none is given. Its
 * only other work is to expand the app bar that the host passes in through setAppbar, each time
 * the page becomes visible.
 */
package net.bellevik.www.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.material.appbar.AppBarLayout;

import net.bellevik.www.utils.Contast;

/**
 * 数字报: the digital paper page of the channel's redirectUrl.
 */
public class DigitalNewsPage extends BaseFragment {
    private AppBarLayout appBarLayout;

    public static DigitalNewsPage getInstance(String url) {
        DigitalNewsPage page = new DigitalNewsPage();
        Bundle bundle = new Bundle();
        // An empty or null url is replaced by Contast.DigitalNewsUrl, so the argument always holds
        // an address.
        bundle.putString("url", TextUtils.isEmpty(url) ? Contast.DigitalNewsUrl : url);
        page.setArguments(bundle);
        return page;
    }

    /**
     * Must be called before the page is shown. Until it is, the visibility change leaves the app
     * bar alone.
     */
    public void setAppbar(AppBarLayout appBarLayout) {
        this.appBarLayout = appBarLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Loads as soon as the view is made, unlike pages that wait for onFragmentFirstVisible.
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        // The web page doesn't scroll the app bar, so it is shown whole with the channel tabs
        if (isVisible && appBarLayout != null) {
            appBarLayout.setExpanded(true);
        }
    }
}
