/*
 * A Robolectric test of the discover tab's WebView fragment in MainActivity, which loads the
 * discovery address the app stores after reading /api/config. Robolectric's ShadowWebView history
 * and counters stand in for navigation, so the test can check when the back button walks the
 * page's history and when it falls through to the activity's exit prompt.
 */
package net.bellevik.www.fragment;

import android.os.Looper;
import android.webkit.WebView;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.activity.MainActivity;
import net.bellevik.www.utils.ShareUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static net.bellevik.www.TestSupport.waitUntil;
import static net.bellevik.www.fragment.LocationPageTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FxPageTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        TestSupport.awaitBackgroundWork();
    }

    /** Discover: the tab shows the discovery page from /api/config, and back walks its history while it shows. */
    @Test
    public void discoverTabShowsTheDiscoveryPageAndBackWalksItsHistory() {
        String address = TestSupport.server().baseUrl() + "/pages/discovery.html?from=app";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The address is known only after the config request stores it, so the test waits before
        // opening the tab.
        waitUntil(() -> address.equals(ShareUtils.getDiscoveryUrl()));
        activity.findViewById(R.id.ll_discover).performClick();
        // The fragment's root view is the WebView itself.
        ShadowWebView web = shadowOf((WebView) find(activity.getSupportFragmentManager(), FxPage.class).getView());
        assertEquals(address, web.getLastLoadedUrl());

        web.pushEntryToHistory(address);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        web.pushEntryToHistory(TestSupport.server().baseUrl() + "/pages/article.html?id=10001");
        activity.onBackPressed();
        // With a second history entry, back goes back in the page instead of reaching the
        // activity.
        assertEquals(1, web.getGoBackInvocations());
        activity.onBackPressed();
        // With one entry left, back shows the exit prompt and the activity keeps running.
        assertEquals("再按一次退出~", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // On another tab back no longer walks the page's history.
        web.pushEntryToHistory(TestSupport.server().baseUrl() + "/pages/article.html?id=10002");
        activity.findViewById(R.id.ll_news).performClick();
        activity.onBackPressed();
        // The invocation count stays at 1 although the page again has history, because the
        // discover tab is no longer shown.
        assertEquals(1, web.getGoBackInvocations());
    }
}
