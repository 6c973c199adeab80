/*
 * Drives the government services page inside MainActivity under Robolectric and checks what it
 * lists and which screens its taps start. The first test reads the top grid, the tab strip and the
 * section list together, then taps into each. The next two tests point Contast.articleList at a
 * local relay HttpServer. The relay fetches each section list from the shared test server after a
 * delay chosen per classId, so the order and timing of the answers can be forced. Every test that
 * swaps a Contast URL puts it back in a finally block, because these static fields outlive the
 * test.
 */
package net.bellevik.www.fragment;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sun.net.httpserver.HttpServer;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.activity.FwWebViewActivity;
import net.bellevik.www.activity.GovernmentActivity;
import net.bellevik.www.activity.MainActivity;
import net.bellevik.www.bean.ArticleClasses;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.utils.Contast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.ToLongFunction;

import static net.bellevik.www.TestSupport.waitUntil;
import static net.bellevik.www.fragment.LocationPageTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h360dp")
public class LongServicePageTest {
    /**
     * Expected order of both the tab names and the section titles; each section's title is its
     * ArticleListBean msg.
     */
    private static final List<String> SECTIONS = Arrays.asList("办事指南", "便民服务", "政务公开");

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        TestSupport.awaitBackgroundWork();
    }

    /** The service grid, the banner to 政务, the section tabs and lists, a tab tap, service taps. */
    @Test
    public void servicesTabListsSectionsAndOpensServices() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.ll_government).performClick();
        LongServicePage page = find(activity.getSupportFragmentManager(), LongServicePage.class);
        EasyRecyclerView top = page.getView().findViewById(R.id.rv_main);
        EasyRecyclerView tabs = page.getView().findViewById(R.id.rv_titles);
        EasyRecyclerView sections = page.getView().findViewById(R.id.recyclerView);
        // The lists load asynchronously, so this blocks until all 11 grid entries and all 3
        // sections are in their adapters before anything is read.
        waitUntil(() -> data(top).size() == 11 && data(sections).size() == 3);
        assertEquals("社保查询", ((ArticleListBean.DataBean) data(top).get(0)).title);
        assertEquals(SECTIONS, tabNames(tabs));
        assertEquals(SECTIONS, sectionNames(sections));

        // Grid position 0 opens GovernmentActivity rather than a web page, while position 2 below
        // opens a service page that assertService checks.
        top.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent government = shadowOf(activity).getNextStartedActivity();
        assertEquals(GovernmentActivity.class.getName(), government.getComponent().getClassName());
        // Starting the captured intent for real checks that it carries what GovernmentActivity
        // needs to set its own title.
        GovernmentActivity governmentPage = Robolectric.buildActivity(GovernmentActivity.class, government).setup().get();
        assertEquals("政务", ((TextView) governmentPage.findViewById(R.id.tv_title)).getText().toString());
        top.getRecyclerView().findViewHolderForAdapterPosition(2).itemView.performClick();
        assertService(shadowOf(activity).getNextStartedActivity(), "公积金查询", 10038);

        // A tab tap collapses the app bar and brings its section to the top; the highlight follows.
        tabs.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        // Two seconds of fake main-looper time let the collapse and the scroll finish before their
        // positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppBarLayout appbar = page.getView().findViewById(R.id.appbar);
        // A fully collapsed app bar sits its whole scroll range above the top, so its top equals
        // minus that range.
        assertEquals(-appbar.getTotalScrollRange(), appbar.getTop());
        assertEquals(1, ((LinearLayoutManager) sections.getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition());
        int main = ContextCompat.getColor(activity, R.color.main);
        // Checks both directions at once: tab 1 must have the main colour, and tabs 0 and 2 must
        // not.
        for (int i = 0; i < 3; i++) {
            TextView tab = (TextView) tabs.getRecyclerView().findViewHolderForAdapterPosition(i).itemView;
            assertEquals(i == 1, tab.getCurrentTextColor() == main);
        }

        // Each section row holds its own nested list, rv_parent; item 1 of section 2 is a service
        // entry.
        EasyRecyclerView section = sections.getRecyclerView().findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rv_parent);
        section.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        assertService(shadowOf(activity).getNextStartedActivity(), "财政预算", 10046);
    }

    /** The sections keep the tabs' order whatever order their lists arrive in (here the reverse). */
    @Test
    public void sectionsKeepTheTabOrderWhateverOrderTheirListsArriveIn() throws Exception {
        // Synchronized because the relay's handler threads add to it from several threads at once.
        List<String> answered = Collections.synchronizedList(new ArrayList<>());
        // The relay holds 753 back 1200 ms and 754 back 600 ms, and sends 755 and every other
        // classId at once, so the three sections answer 755, 754, 753, the reverse of the tab
        // order.
        HttpServer relay = relay(classId -> classId.equals("753") ? 1200 : classId.equals("754") ? 600 : 0, answered);
        String articleList = Contast.articleList;
        Contast.articleList = "http://127.0.0.1:" + relay.getAddress().getPort() + "/api/articles";
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.findViewById(R.id.ll_government).performClick();
            LongServicePage page = find(activity.getSupportFragmentManager(), LongServicePage.class);
            EasyRecyclerView sections = page.getView().findViewById(R.id.recyclerView);
            waitUntil(() -> data(sections).size() == 3);
            // The copy is filtered because the relay also answers other classIds; retainAll keeps
            // the three section ids in the order they were answered.
            List<String> arrival = new ArrayList<>(answered);
            arrival.retainAll(Arrays.asList("753", "754", "755"));
            assertEquals(Arrays.asList("755", "754", "753"), arrival);
            assertEquals(SECTIONS, sectionNames(sections));
            // The first title of each section shows that each list landed in its own tab's slot,
            // not only that the labels are in order.
            List<String> first = new ArrayList<>();
            for (Object section : data(sections)) {
                first.add(((ArticleListBean) section).data.get(0).title);
            }
            assertEquals(Arrays.asList("户籍办理", "水电缴费", "政策解读"), first);
        } finally {
            Contast.articleList = articleList;
            relay.stop(0);
        }
    }

    /** A pull while the opening load's sections are still on their way shows each section once. */
    @Test
    public void aPullWhileTheSectionsLoadShowsEachSectionOnce() throws Exception {
        // Counts requests per classId so the delay function can tell the opening load (round 1)
        // from the pull (round 2).
        Map<String, Integer> asked = new ConcurrentHashMap<>();
        // the opening load's 753 and 754 answer after the pull has begun, before the pull's 754
        HttpServer relay = relay(classId -> {
            int round = asked.merge(classId, 1, Integer::sum);
            // Round 1: 753 and 754 wait 1000 ms and 755 waits 4500 ms. Round 2: 754 waits 2000 ms
            // and 753 and 755 wait 3000 ms. ClassIds outside 753 to 755 get no delay.
            return !classId.matches("75[3-5]") ? 0 : round == 1 ? (classId.equals("755") ? 4500 : 1000) : classId.equals("754") ? 2000 : 3000;
        }, new ArrayList<>());
        String articleList = Contast.articleList;
        Contast.articleList = "http://127.0.0.1:" + relay.getAddress().getPort() + "/api/articles";
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.findViewById(R.id.ll_government).performClick();
            LongServicePage page = find(activity.getSupportFragmentManager(), LongServicePage.class);
            // Waits until all three opening requests have reached the relay, so the pull starts
            // while they are still held back.
            waitUntil(() -> asked.keySet().containsAll(Arrays.asList("753", "754", "755")));
            page.onRefresh();
            TestSupport.awaitBackgroundWork();
            // Once all background work has settled, each of the three section names must appear
            // exactly once, in tab order.
            assertEquals(SECTIONS, sectionNames(page.getView().findViewById(R.id.recyclerView)));
        } finally {
            Contast.articleList = articleList;
            relay.stop(0);
        }
    }

    /** A pull whose section lists, then whose class list, cannot be had stops its spinner. */
    @Test
    public void aPullThatCannotLoadStopsItsSpinner() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.ll_government).performClick();
        LongServicePage page = find(activity.getSupportFragmentManager(), LongServicePage.class);
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.sw_main);
        // The opening load finishes first, so only the pull's requests meet the broken URLs.
        TestSupport.awaitBackgroundWork();
        String articleClasses = Contast.articleClasses, articleList = Contast.articleList;
        try {
            // A path the shared server doesn't serve, so every section-list request fails.
            Contast.articleList = TestSupport.server().baseUrl() + "/api/missing";
            for (int i = 0; i < 2; i++) {
                // The spinner is turned on by hand because onRefresh is called without a gesture;
                // the assertion shows that the failure path turns it off. The first pass fails
                // only the section lists; the second pass fails the class list too.
                swipe.setRefreshing(true);
                page.onRefresh();
                TestSupport.awaitBackgroundWork();
                assertFalse(swipe.isRefreshing());
                // now the class list fails as well
                Contast.articleClasses = Contast.articleList;
            }
        } finally {
            Contast.articleClasses = articleClasses;
            Contast.articleList = articleList;
        }
    }

    /** Relays the section lists from the replacement server, each held back delay(classId) ms; answered gets the classIds in the order they go out. */
    private static HttpServer relay(ToLongFunction<String> delay, List<String> answered) throws IOException {
        // Port 0 lets the system pick a free port, which the callers read back through getAddress.
        HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each request its own thread. Without an executor, HttpServer serves
        // requests one at a time on a single thread, so the delays would add up instead of
        // overlapping, and the reverse arrival order could not happen.
        relay.setExecutor(Executors.newCachedThreadPool());
        relay.createContext("/", exchange -> {
            // Keeps the digits after classId= in the raw query. A query without classId leaves the
            // whole query as the key, which every delay function here maps to 0.
            String classId = exchange.getRequestURI().getRawQuery().replaceAll(".*classId=(\\d+).*", "$1");
            try {
                // Sleeping before the fetch means the delay alone decides the order in which
                // answers go out.
                Thread.sleep(delay.applyAsLong(classId));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            byte[] body;
            // Forwards the same path and query to the shared test server and passes its body back
            // unchanged with status 200.
            try (InputStream in = new URL(TestSupport.server().baseUrl() + exchange.getRequestURI()).openStream()) {
                body = in.readAllBytes();
            }
            // Recorded just before the reply is sent, so answered holds the classIds in the order
            // they went out.
            answered.add(classId);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        relay.start();
        return relay;
    }

    /**
     * Service taps open FwWebViewActivity on the shared server's article page. For example, id
     * 10038 expects baseUrl + /pages/article.html?id=10038.
     */
    private static void assertService(Intent intent, String title, int id) {
        assertEquals(FwWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(TestSupport.server().baseUrl() + "/pages/article.html?id=" + id, intent.getStringExtra("url"));
    }

    /**
     * Reads the adapter's backing list; every list in this test uses a RecyclerArrayAdapter, so
     * the cast holds.
     */
    private static List<?> data(EasyRecyclerView list) {
        return ((RecyclerArrayAdapter<?>) list.getRecyclerView().getAdapter()).getAllData();
    }

    private static List<String> tabNames(EasyRecyclerView tabs) {
        List<String> names = new ArrayList<>();
        for (Object tab : data(tabs)) {
            names.add(((ArticleClasses.DataBean) tab).name);
        }
        return names;
    }

    private static List<String> sectionNames(EasyRecyclerView sections) {
        List<String> names = new ArrayList<>();
        for (Object section : data(sections)) {
            names.add(((ArticleListBean) section).msg);
        }
        return names;
    }
}
