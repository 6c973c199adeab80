/*
 * Checks the news tab of MainActivity: how channels become ViewPager tabs, which fragment class
 * serves each one, what the top bar opens, and how a logged-in user's saved columns pick and
 * rebuild the tabs. openNewsTab, pager, tabs and showChannel are package-level helpers that the
 * picture and recommend tests also use. showChannel needs openNewsTab first, because it looks
 * names up in the adapter that openNewsTab waits for. The last test swaps Contast.editFavClasses
 * for a local server that reports success without data, and restores it afterwards.
 */
package net.bellevik.www.fragment;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.activity.ColumnEditActivity;
import net.bellevik.www.activity.MainActivity;
import net.bellevik.www.activity.SearchActivity;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.zxing.camera.open.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpecialPageTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        TestSupport.awaitBackgroundWork();
    }

    /** Starts the app's main screen and waits until the news tab has drawn its channels. */
    static MainActivity openNewsTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab titles can be read only once the pager has an adapter, so the helper waits for it
        // before returning.
        TestSupport.waitUntil(() -> pager(activity).getAdapter() != null);
        return activity;
    }

    static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.vp_main);
    }

    static List<String> tabs(Activity activity) {
        ViewPager pager = pager(activity);
        List<String> names = new ArrayList<>();
        // Titles come from the same adapter whose getItem returns the pages, so a name's index
        // here is its page position.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            names.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return names;
    }

    /** Selects a channel tab as a swipe does and returns its page. */
    static Fragment showChannel(Activity activity, String name) {
        ViewPager pager = pager(activity);
        int position = tabs(activity).indexOf(name);
        // false skips the scroll animation, so the page is selected at once.
        pager.setCurrentItem(position, false);
        TestSupport.waitUntil(() -> true);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
    }

    @Test
    public void channelsBecomeTabsChosenByName() {
        MainActivity activity = openNewsTab();
        assertEquals("[推荐, 要闻, 视频, 图集, 专题, 活动, 生活, 数字报, 社会]", tabs(activity).toString());
        String[] pages = {"RecommendNewsFragment", "BaseNewsFragment", "BaseNewsFragment", "PictureFragment",
                "SubjectFragment", "ActivityFragment", "LocationBaseNewsFragment", "DigitalNewsPage", "BaseNewsFragment"};
        for (int i = 0; i < pages.length; i++) {
            Fragment page = ((FragmentStatePagerAdapter) pager(activity).getAdapter()).getItem(i);
            assertEquals(pages[i], page.getClass().getSimpleName());
        }
        // the digital paper shows the channel's redirectUrl
        WebView web = (WebView) showChannel(activity, "数字报").getView();
        assertEquals(TestSupport.server().baseUrl() + "/pages/epaper.html?from=app", shadowOf(web).getLastLoadedUrl());
        // the top bar opens the search, the scanner (camera granted) and the column editor
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        activity.findViewById(R.id.ll_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.iv_scan).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ll_edit).performClick();
        // The column editor is started for a result, so it is read from the for-result queue.
        assertEquals(ColumnEditActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void loggedInUsersChannelsDecideTheTabsAndAreRebuiltOnResult108() throws Exception {
        TestSupport.logIn("13800000061");
        // The stored selection lists 509 before 501 and also includes 999, which matches no
        // channel.
        ShareUtils.setSeleList("[{\"id\":509,\"name\":\"社会\"},{\"id\":501,\"name\":\"推荐\"},{\"id\":999,\"name\":\"旧\"}]");
        MainActivity activity = openNewsTab();
        // The server ends up with 501 then 509, and 999 is gone; the tabs follow that same order.
        TestSupport.waitUntil(() -> TestSupport.server().state().toString().contains("\"favClasses\":[501,509]"));
        assertEquals("[推荐, 社会]", tabs(activity).toString());
        // the column editor saved another selection: result 108 rebuilds from local storage
        ShareUtils.setSeleList("[{\"id\":502,\"name\":\"要闻\"}]");
        // The first fragment in MainActivity's manager is the one handed the editor's result, as
        // request 107 with result 108.
        Fragment page = activity.getSupportFragmentManager().getFragments().get(0);
        page.onActivityResult(107, 108, null);
        assertEquals("[要闻]", tabs(activity).toString());
        // updateSele reloads from the server, whose selection is now the posted one
        activity.sendBroadcast(new Intent("updateSele"));
        // Two tabs mark the reload from the server, which still holds 501 and 509.
        TestSupport.waitUntil(() -> tabs(activity).size() == 2);
        assertEquals("[推荐, 社会]", tabs(activity).toString());
    }

    /** A saved-columns reply that succeeds without data leaves every channel as a tab. */
    @Test
    public void savedColumnsReplyWithoutDataKeepsEveryChannel() throws Exception {
        TestSupport.logIn("13800000062");
        // A bare server that answers every path with code 0 and status 200 but no data field.
        HttpServer noData = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noData.createContext("/", exchange -> {
            byte[] body = "{\"code\":0,\"msg\":\"获取成功\",\"status\":200}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        noData.start();
        String favClasses = Contast.editFavClasses;
        Contast.editFavClasses = "http://127.0.0.1:" + noData.getAddress().getPort() + "/api/Users/FavClasses";
        try {
            // 9 is the full channel count listed in the first test, so no channel was filtered
            // out.
            assertEquals(9, tabs(openNewsTab()).size());
        } finally {
            Contast.editFavClasses = favClasses;
            noData.stop(0);
        }
    }
}
