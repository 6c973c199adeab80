/*
 * Exercises the home screen's five-tab bottom bar, the page URLs it stores in ShareUtils, its
 * reaction to a login broadcast, the back-button chain and deep-link intents. selected() reduces
 * the screen to "pager index:selected icon indexes", so each assertion checks that the pager and
 * exactly one icon agree. The back test stacks three layers: a full-screen video, the discovery
 * page's web history and a two-press exit. It then presses back through them in that order.
 * tearDown waits for background work, so requests started in one test do not finish during the
 * next.
 */
package net.bellevik.www.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.google.gson.JsonObject;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.utils.ShareUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * ICONS and TABS are parallel arrays. Index i names the same tab in both, and it is also the
     * pager page that tab shows.
     */
    private static final int[] ICONS = {R.id.iv_news, R.id.iv_location, R.id.iv_publish, R.id.iv_gove, R.id.iv_discover};
    private static final int[] TABS = {R.id.ll_news, R.id.ll_location, R.id.ll_publish, R.id.ll_government, R.id.ll_discover};

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        // Lets work that the activity started in the background finish before the next test
        // begins.
        TestSupport.awaitBackgroundWork();
    }

    /**
     * Gives "2:2" when the pager is on page 2 and only the third icon is selected. If two icons
     * were selected the result would be "2:02", which fails the equality checks.
     */
    private static String selected(MainActivity activity) {
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < ICONS.length; i++) {
            if (activity.findViewById(ICONS[i]).isSelected()) {
                tabs.append(i);
            }
        }
        return ((ViewPager) activity.findViewById(R.id.vp_home)).getCurrentItem() + ":" + tabs;
    }

    @Test
    public void bottomBarSelectsOnePageAndConfigStoresTheUrls() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("0:0", selected(activity));
        // Clicks the tabs out of order, so each check proves that the click itself moved both the
        // pager and the icon.
        for (int i : new int[]{3, 1, 4, 2, 0}) {
            activity.findViewById(R.id.ll_bottom).findViewById(TABS[i]).performClick();
            assertEquals(i + ":" + i, selected(activity));
        }
        String base = TestSupport.server().baseUrl();
        // The URLs arrive asynchronously. Only the discovery URL is waited on, so the other three
        // must already be stored once it is non-empty.
        TestSupport.waitUntil(() -> !ShareUtils.getDiscoveryUrl().isEmpty());
        assertEquals(base + "/pages/petition.html?from=app", ShareUtils.getPetitionUrl());
        assertEquals(base + "/pages/services.html?from=app", ShareUtils.getServicesUrl());
        assertEquals(base + "/pages/discovery.html?from=app", ShareUtils.getDiscoveryUrl());
        assertEquals(base + "/pages/mypetition.html?from=app", ShareUtils.getMyPetitionUrl());
    }

    @Test
    public void loginBroadcastLoadsProfileAndUploadsRegistrationId() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.ll_bottom).findViewById(R.id.ll_publish).performClick();
        ViewPager pager = activity.findViewById(R.id.vp_home);
        // The fragment on page 2 holds the community post list. Its first row object is kept, so a
        // reload shows up as a different object at position 0.
        EasyRecyclerView posts = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.recyclerView);
        RecyclerArrayAdapter<?> rows = (RecyclerArrayAdapter<?>) posts.getRecyclerView().getAdapter();
        TestSupport.waitUntil(() -> rows.getCount() > 0);
        Object firstRow = rows.getItem(0);
        // Logs in as the user with id 78 and sets a device token before broadcasting. This gives
        // the activity's login handling both a profile to load and a registration id to upload.
        TestSupport.logIn("13800000002");
        ShareUtils.setDeviceToken("reg-main-78");
        activity.sendBroadcast(new Intent("login"));
        TestSupport.waitUntil(() -> "李四".equals(ShareUtils.getMemberName()));
        assertEquals("78", ShareUtils.getUserId());
        assertEquals("13800000002", ShareUtils.getPhone());
        // Polls the server state until user 78's stored registration id equals the token set
        // above.
        TestSupport.waitUntil(() -> registrationOf(78).equals("reg-main-78"));
        // the community page reloaded its list
        TestSupport.waitUntil(() -> rows.getCount() > 0 && rows.getItem(0) != firstRow);
    }

    /**
     * Scans the server's users array for the given id and returns its registrationId. When the
     * user or the field is missing it returns an empty string, so polling callers can compare with
     * equals and need no null checks.
     */
    public static String registrationOf(int userId) {
        for (com.google.gson.JsonElement u : TestSupport.server().state().getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (user.get("id").getAsInt() == userId) {
                return user.has("registrationId") ? user.get("registrationId").getAsString() : "";
            }
        }
        return "";
    }

    @Test
    public void backWalksWebHistoryThenNeedsTwoPressesWithinTwoSeconds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.ll_bottom).findViewById(R.id.ll_discover).performClick();
        // Runs pending main-looper work, so the discovery fragment's view exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // On page 4 the fragment's view is itself the WebView, so the cast applies to getView()
        // directly.
        WebView webView = (WebView) ((FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.vp_home)).getAdapter()).getItem(4).getView();
        // the page's own navigation: discovery, then an article opened from it
        shadowOf(webView).pushEntryToHistory(ShareUtils.getDiscoveryUrl());
        shadowOf(webView).pushEntryToHistory(TestSupport.server().baseUrl() + "/pages/article.html?id=10019");
        // Reports a connected Wi-Fi network to the activity before the full-screen video starts.
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the player library's statics outlive earlier tests: start from none, as a fresh process does
        cn.jzvd.JZVideoPlayerManager.setFirstFloor(null);
        cn.jzvd.JZVideoPlayerManager.setSecondFloor(null);
        // Opens a full-screen player over the activity. Ten idle seconds let its startup run on
        // the main looper.
        JZVideoPlayer.startFullscreen(activity, JZVideoPlayerStandard.class, TestSupport.server().baseUrl() + "/media/clip.mp4", "视频");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // the library ignores back within 300 ms of real time after going full screen; a user is slower
        JZVideoPlayer.CLICK_QUIT_FULLSCREEN_TIME = 0;
        assertTrue(webView.canGoBack());
        // The first back press closes the full-screen player. The web history is untouched and can
        // still go back.
        activity.onBackPressed();
        assertNull(activity.findViewById(cn.jzvd.R.id.jz_fullscreen_id));
        assertTrue(webView.canGoBack());
        // The second back press goes from the article to the discovery page, which empties the
        // back history. No exit prompt appears yet.
        activity.onBackPressed();
        assertFalse(webView.canGoBack());
        assertFalse(activity.isFinishing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // The third back press shows the exit prompt and opens the two-second window.
        activity.onBackPressed();
        assertEquals("再按一次退出~", ShadowToast.getTextOfLatestToast());
        // After 2500 ms the window has lapsed, so this press only shows the prompt again. The
        // press 2000 ms later still exits, which places exactly two seconds inside the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds a deep-link view intent whose data parameter is URL-encoded JSON. For example,
     * jumpFlag 3 encodes {"jumpFlag":3}.
     */
    private static Intent wakeUp(int jumpFlag) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("bellevik://open?data=" + Uri.encode("{\"jumpFlag\":" + jumpFlag + "}")));
    }

    @Test
    public void wakeUpJumpFlagOpensItsTabAndOutOfRangeOpensTheFirst() {
        // Flags 3 and 4 open their own tabs, while 5 and -1 are out of range and fall back to tab
        // 0. newIntent checks the same handling on an activity that is already running.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, wakeUp(3)).setup();
        assertEquals("3:3", selected(controller.get()));
        controller.newIntent(wakeUp(5));
        assertEquals("0:0", selected(controller.get()));
        controller.newIntent(wakeUp(4));
        assertEquals("4:4", selected(controller.get()));
        controller.newIntent(wakeUp(-1));
        assertEquals("0:0", selected(controller.get()));
    }
}
