/*
 * Robolectric tests for the local-news tab: its area tabs, the per-area list fragments, their
 * banner, sub-class buttons, refresh, article taps and the reading history. The helpers find
 * fragments by type or by their classesId argument and walk view trees to reach banners and
 * buttons. find is also used by FxPageTest, and collect and button are package-visible as well.
 * The expected titles come from the shared test server.
 */
package net.bellevik.www.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.SlidingTabLayout;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.youth.banner.Banner;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.activity.LocationNewsListActivity;
import net.bellevik.www.activity.MainActivity;
import net.bellevik.www.activity.WebViewActivity;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.FormatTranlate;
import net.bellevik.www.utils.ShareUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static net.bellevik.www.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class LocationPageTest {
    /**
     * The titles of area 601's full list in order, without the items moved into the banner; videos
     * stay in the list.
     */
    private static final List<String> LONGWAN = Arrays.asList("龙湾社区医院延长服务时间", "视频：龙湾夜色",
            "龙湾农贸市场完成改造", "视频：龙湾民生夜市", "龙湾开展垃圾分类宣传");

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        TestSupport.awaitBackgroundWork();
    }

    /** Area tabs, the area's list with its banner, a banner tap, a sub-class button, refresh, an article tap. */
    @Test
    public void localTabBrowsesAnAreaAndOpensArticles() {
        List<ArticleListBean.DataBean> history = new ArrayList<>();
        // Ten history entries with ids 1 to 10 fill the history, so opening an article must push
        // one out.
        for (int i = 1; i <= 10; i++) {
            ArticleListBean.DataBean old = new ArticleListBean.DataBean();
            old.id = i;
            history.add(old);
        }
        ShareUtils.setHisList(FormatTranlate.HisList2String(history));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.ll_location).performClick();
        LocationPage page = find(activity.getSupportFragmentManager(), LocationPage.class);
        SlidingTabLayout tabs = page.getView().findViewById(R.id.tb_main);
        waitUntil(() -> tabs.getTabCount() == 2);
        assertEquals("龙湾", tabs.getTitleView(0).getText().toString());
        assertEquals("瓯海", tabs.getTitleView(1).getText().toString());

        // Area 601 is the first tab, 龙湾, and its fragment is matched by the classesId argument.
        LocationBaseNewsFragment area = area(page.getChildFragmentManager(), "601");
        waitUntil(() -> titles(area).equals(LONGWAN) && button(area, "龙湾新闻") != null);
        Banner<?, ?> banner = banner(area);
        // The real count leaves out any copies the banner adds for looping.
        assertEquals(3, banner.getAdapter().getRealCount());
        // Child 0 of the ViewPager2 is its internal RecyclerView, whose current page is the item
        // shown.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        pages.findViewHolderForAdapterPosition(banner.getViewPager2().getCurrentItem()).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("龙湾机场新航站楼试运行", opened.getStringExtra("title"));
        // Article links are the server's article page with the id and from=1 appended.
        assertEquals(TestSupport.server().baseUrl() + "/pages/article.html?id=10026&from=1", opened.getStringExtra("url"));
        assertEquals("10026", opened.getStringExtra("id"));

        button(area, "龙湾新闻").performClick();
        // The sub-class button narrows the list to two items.
        waitUntil(() -> titles(area).equals(Arrays.asList("龙湾机场新航站楼试运行", "龙湾滨海公园开园")));
        // Refresh brings back the full list and, with it, the banner.
        area.onRefresh();
        waitUntil(() -> titles(area).equals(LONGWAN) && banner(area) != null);

        RecyclerView list = list(area).getRecyclerView();
        // Position 2 is the first article, 龙湾社区医院延长服务时间, so two items come ahead of the articles.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("龙湾社区医院延长服务时间", opened.getStringExtra("title"));
        assertEquals(TestSupport.server().baseUrl() + "/pages/article.html?id=10029&from=1", opened.getStringExtra("url"));
        assertEquals("10029", opened.getStringExtra("id"));
        // The reading history keeps 10, oldest first: the oldest goes, the article comes last.
        List<ArticleListBean.DataBean> read = FormatTranlate.String2HisList(ShareUtils.getHisList());
        assertEquals(10, read.size());
        // Worked through: ids 1 to 10 plus 10029 gives 11 entries, so id 1 drops out, leaving 2 to
        // 10 followed by 10029.
        assertEquals(2, read.get(0).id);
        assertEquals(10, read.get(8).id);
        assertEquals(10029, read.get(9).id);
    }

    /** An area list that does not load stops the spinner, and showing the tab again loads it. */
    @Test
    public void failedAreaListStopsLoadingAndLoadsWhenShownAgain() {
        String areas = Contast.lcoationList;
        // The suffix makes the area list request fail. Contast.lcoationList is static and shared
        // across tests, so the finally block restores it.
        Contast.lcoationList = areas + "Missing";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment already exists before its tab is clicked, so its view can be checked right
        // after the failed load.
        LocationPage page = find(activity.getSupportFragmentManager(), LocationPage.class);
        try {
            activity.findViewById(R.id.ll_location).performClick();
            TestSupport.awaitBackgroundWork();
            assertEquals(View.GONE, page.getView().findViewById(R.id.ll_progress).getVisibility());
        } finally {
            Contast.lcoationList = areas;
        }
        activity.findViewById(R.id.ll_news).performClick();
        // Showing the tab again requests the list a second time, now with the restored path, and
        // the two area tabs appear.
        activity.findViewById(R.id.ll_location).performClick();
        SlidingTabLayout tabs = page.getView().findViewById(R.id.tb_main);
        waitUntil(() -> tabs.getTabCount() == 2);
    }

    /** The banner rule: fewer than 4 items give none; videos and items without smallImg stay in the list; at most 3. */
    @Test
    public void bannerTakesUpToThreePictureItemsOfAFullEnoughPage() {
        // LocationNewsListActivity holds the area fragments directly in its own fragment manager,
        // so area() can search there.
        LocationNewsListActivity activity = Robolectric.buildActivity(LocationNewsListActivity.class).setup().get();
        LocationBaseNewsFragment area = area(activity.getSupportFragmentManager(), "601");
        waitUntil(() -> titles(area).equals(LONGWAN) && button(area, "龙湾民生") != null && banner(area) != null);
        assertEquals(Arrays.asList("龙湾机场新航站楼试运行", "龙湾滨海公园开园", "龙湾新增五所幼儿园"), bannerTitles(area));

        button(area, "龙湾新闻").performClick();
        waitUntil(() -> titles(area).equals(Arrays.asList("龙湾机场新航站楼试运行", "龙湾滨海公园开园")));
        // Two items are fewer than four, so no banner is shown.
        assertNull(banner(area));

        button(area, "龙湾民生").performClick();
        waitUntil(() -> titles(area).equals(Arrays.asList("龙湾社区医院延长服务时间", "视频：龙湾民生夜市", "龙湾开展垃圾分类宣传")) && banner(area) != null);
        // Three list items plus one banner item make four in all, so the banner appears. Only the
        // item that is neither a video nor missing smallImg is moved into it.
        assertEquals(Arrays.asList("龙湾新增五所幼儿园"), bannerTitles(area));
    }

    /**
     * Returns the first fragment of the given type, or null when none has been added.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        return null;
    }

    private static LocationBaseNewsFragment area(FragmentManager manager, String classesId) {
        // Waits for at least one fragment first, because the area fragments are added only after
        // the area list loads. Each fragment must have arguments, or the lookup throws.
        waitUntil(() -> manager.getFragments().size() > 0);
        for (Fragment fragment : manager.getFragments()) {
            if (classesId.equals(fragment.getArguments().getString("classesId"))) {
                return (LocationBaseNewsFragment) fragment;
            }
        }
        throw new AssertionError("no fragment for " + classesId);
    }

    private static EasyRecyclerView list(LocationBaseNewsFragment area) {
        return area.getView().findViewById(R.id.recyclerView);
    }

    @SuppressWarnings("unchecked")
    private static List<String> titles(LocationBaseNewsFragment area) {
        List<String> titles = new ArrayList<>();
        RecyclerArrayAdapter<ArticleListBean.DataBean> adapter = (RecyclerArrayAdapter<ArticleListBean.DataBean>) list(area).getRecyclerView().getAdapter();
        for (ArticleListBean.DataBean item : adapter.getAllData()) {
            titles.add(item.title);
        }
        return titles;
    }

    private static List<String> bannerTitles(LocationBaseNewsFragment area) {
        List<String> titles = new ArrayList<>();
        Banner<?, ?> banner = banner(area);
        for (int i = 0; i < banner.getAdapter().getRealCount(); i++) {
            titles.add(((ArticleListBean.DataBean) banner.getAdapter().getData(i)).title);
        }
        return titles;
    }

    /**
     * Searches the list's view tree and returns null when no banner is shown.
     */
    private static Banner<?, ?> banner(LocationBaseNewsFragment area) {
        List<View> found = new ArrayList<>();
        collect(list(area).getRecyclerView(), found);
        for (View view : found) {
            if (view instanceof Banner) {
                return (Banner<?, ?>) view;
            }
        }
        return null;
    }

    /**
     * Returns the first Button in the fragment's view tree whose text matches exactly, or null.
     */
    static Button button(LocationBaseNewsFragment area, String text) {
        List<View> found = new ArrayList<>();
        collect(area.getView(), found);
        for (View view : found) {
            if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
                return (Button) view;
            }
        }
        return null;
    }

    /**
     * Depth-first walk that adds the root before its children, in child order.
     */
    static void collect(View view, List<View> found) {
        found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
