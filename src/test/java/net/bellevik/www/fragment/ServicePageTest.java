/*
 * Hosts ServicePage in a bare FragmentActivity and drives its WebView through Robolectric's
 * ShadowWebView. It checks which address the page loads, how a followed link becomes an
 * FwWebViewActivity intent, what the JavaScript interface opens, and that a pull reloads the page.
 * follow passes the page's WebViewClient a hand-built main-frame GET request and returns the
 * intent that handling started. show must run first, because it sets the webView field that follow
 * and the tests read.
 */
package net.bellevik.www.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.activity.FwWebViewActivity;
import net.bellevik.www.bean.AppInterface;
import net.bellevik.www.utils.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicePageTest {
    private FragmentActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        TestSupport.server();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * After commitNow, idling the main looper lets work posted by the page run before its web view
     * is looked up.
     */
    private void show(ServicePage page) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        webView = page.getView().findViewById(R.id.webView);
    }

    /** The page loads the services address from /api/config, a link opens as a service page, a pull reloads. */
    @Test
    public void servicesPageLoadsItsAddressOpensLinksAndReloadsOnPull() {
        String address = TestSupport.server().baseUrl() + "/pages/services.html?from=app";
        // The address stored through ShareUtils is the one the page must load first.
        ShareUtils.setServicesUrl(address);
        ServicePage page = new ServicePage();
        show(page);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(address, shadow.getLastLoadedUrl());

        // Starting the intent for real checks that FwWebViewActivity titles itself from the title
        // taken out of the link's query.
        Intent opened = follow("bellevik://cms.portal.example/source/app/guide.aspx?id=7&title=户籍办理");
        assertEquals(FwWebViewActivity.class.getName(), opened.getComponent().getClassName());
        FwWebViewActivity service = Robolectric.buildActivity(FwWebViewActivity.class, opened).setup().get();
        assertEquals("户籍办理", ((TextView) service.findViewById(R.id.tv_title)).getText().toString());

        ((AppInterface) shadow.getJavascriptInterface("JsInterface")).openWeb("办事指南", address);
        // Calls the object registered as JsInterface directly, as script on the page would.
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FwWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("办事指南", opened.getStringExtra("title"));

        View swipe = page.getView().findViewById(R.id.sw_main);
        // A synthetic drag from y 20 to 400 in 20 px steps pulls the SwipeRefreshLayout; every
        // event shares one timestamp.
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 400; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
        // The spinner's animation ends as it is drawn (its end starts the refresh); nothing draws under
        // Robolectric, so the animation is dated back and drawn to its end (the last frame takes two draws).
        for (int i = 0; i < ((ViewGroup) swipe).getChildCount(); i++) {
            if (((ViewGroup) swipe).getChildAt(i).getAnimation() != null) {
                ((ViewGroup) swipe).getChildAt(i).getAnimation().setStartTime(-10000);
            }
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        swipe.draw(canvas);
        swipe.draw(canvas);
        shadowOf(Looper.getMainLooper()).idle();
        // getReloadInvocations counts reload calls on the web view, so exactly one shows the pull
        // reloaded it once.
        assertEquals(1, shadow.getReloadInvocations());
    }

    /** Links: bellevik:// becomes http://, the title is what follows title=, other links open as they are. */
    @Test
    public void linksAreRewrittenAndTitledFromTheirQuery() {
        // With an empty stored address the page falls back to a fixed template page.
        ShareUtils.setServicesUrl("");
        show(new ServicePage());
        assertEquals("http://cms.portal.example/source/pages/pagetpl.html", shadowOf(webView).getLastLoadedUrl());

        Intent opened = follow("bellevik://cms.portal.example/guide.aspx?id=7&title=户籍办理");
        assertEquals("http://cms.portal.example/guide.aspx?id=7&title=户籍办理", opened.getStringExtra("url"));
        assertEquals("户籍办理", opened.getStringExtra("title"));
        // only the scheme is rewritten: the app's name elsewhere in the address stays
        opened = follow("bellevik://bellevik.portal.example/bellevik/guide.aspx");
        assertEquals("http://bellevik.portal.example/bellevik/guide.aspx", opened.getStringExtra("url"));
        opened = follow("http://cms.portal.example/guide.aspx?id=8");
        assertEquals("http://cms.portal.example/guide.aspx?id=8", opened.getStringExtra("url"));
        // A link without title= yields an empty title extra, not null.
        assertEquals("", opened.getStringExtra("title"));
    }

    /**
     * The anonymous request reports a main-frame GET with a user gesture, no redirect and no
     * headers.
     */
    private Intent follow(String url) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
        // true means the client took the link itself instead of letting the WebView navigate; the
        // intent it started is then read from the activity's shadow.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request));
        return shadowOf(activity).getNextStartedActivity();
    }
}
