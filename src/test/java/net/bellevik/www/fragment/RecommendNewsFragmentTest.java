/*
 * Checks the 推荐 channel's feed: the order in which headlines, hot items and the plain list are
 * merged, how a tap updates the stored reading history, and paging after a refresh. Reading
 * history is seeded through ShareUtils and read back after each tap. Extra articles are added
 * straight into the test server's own list by reflection and removed in finally, so later tests
 * see the usual data. Both edits of that list are made while holding the server object's monitor.
 */
package net.bellevik.www.fragment;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.bellevik.www.ListRows;
import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.activity.MainActivity;
import net.bellevik.www.activity.WebViewActivity;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.utils.FormatTranlate;
import net.bellevik.www.utils.ShareUtils;

import newsapi.NewsApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecommendNewsFragmentTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        TestSupport.awaitBackgroundWork();
    }

    /** The server's own article list, to add articles that no API call adds. */
    @SuppressWarnings("unchecked")
    private static List<JsonObject> serverArticles() throws ReflectiveOperationException {
        // Field.get returns the server's live list, not a copy, so anything added to it shows up
        // in later responses.
        Field state = NewsApiServer.class.getDeclaredField("s");
        state.setAccessible(true);
        Object s = state.get(TestSupport.server());
        Field articles = s.getClass().getDeclaredField("articles");
        articles.setAccessible(true);
        return (List<JsonObject>) articles.get(s);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void feedShowsHeadlinesHotItemsThenTheListAndTapsOpenTheArticle() throws Exception {
        MainActivity activity = SpecialPageTest.openNewsTab();
        RecommendNewsFragment fragment = (RecommendNewsFragment) SpecialPageTest.showChannel(activity, "推荐");
        EasyRecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        RecyclerArrayAdapter<ArticleListBean.DataBean> adapter = (RecyclerArrayAdapter<ArticleListBean.DataBean>) list.getRecyclerView().getAdapter();
        // The first eight entries make up the headline and hot part ahead of the plain list, which
        // starts at 10003:1. That is why the later counts are written as 8 + n.
        TestSupport.waitUntil(() -> adapter.getCount() > 8);
        assertEquals("[10001:7, 10002:7, 0:9, 0:10, 10003:8, 10004:8, 10008:8, 0:11, 10003:1, 10001:2, 10002:0, 10004:3, "
                + "10005:4, 10006:5, 10007:6, 10008:1, 10009:0]", ListRows.articles(adapter.getAllData()).toString());

        // history holds ids 1..10, oldest first; reading 3 again moves it to the end
        List<ArticleListBean.DataBean> history = new ArrayList<>();
        // Ten entries, ids 1 to 10, fill the history to its cap, so the next new article pushes
        // one out.
        for (int id = 1; id <= 10; id++) {
            ArticleListBean.DataBean bean = new ArticleListBean.DataBean();
            bean.id = id;
            bean.url = "u";
            history.add(bean);
        }
        ShareUtils.setHisList(FormatTranlate.HisList2String(history));
        // Row 9 shows 10001:2; its id becomes 3 so the tap hits an id already in history, and 3
        // moves to the end as 3:2.
        adapter.getAllData().get(9).id = 3;
        ListRows.click(list, 9);
        assertEquals("[1:0, 2:0, 4:0, 5:0, 6:0, 7:0, 8:0, 9:0, 10:0, 3:2]", ListRows.articles(FormatTranlate.String2HisList(ShareUtils.getHisList())).toString());
        // a new article at the cap drops the oldest one
        ListRows.click(list, 12);
        // Row 12 is 10005:4 in the feed above. Adding it to the full history removes entry 1,
        // which was first in the list after the previous move.
        assertEquals("[2:0, 4:0, 5:0, 6:0, 7:0, 8:0, 9:0, 10:0, 3:2, 10005:4]", ListRows.articles(FormatTranlate.String2HisList(ShareUtils.getHisList())).toString());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("航拍江心屿", intent.getStringExtra("title"));
        assertEquals(TestSupport.server().baseUrl() + "/pages/article.html?id=10005&from=1", intent.getStringExtra("url"));
        assertEquals("10005", intent.getStringExtra("id"));

        // 15 older articles more: after a refresh the second page (4) follows the first (20), and the empty third keeps both
        List<JsonObject> older = new ArrayList<>();
        // Fifteen extra articles in class 501, the class that the other tests map to 推荐.
        for (int id = 19001; id <= 19015; id++) {
            older.add(JsonParser.parseString("{id:" + id + ",classId:501,type:0,title:'旧闻',pubTime:'2024-01-01 00:00:00',"
                    + "resources:{imgCollection:[]}}").getAsJsonObject());
        }
        List<JsonObject> articles = serverArticles();
        synchronized (TestSupport.server()) {
            articles.addAll(older);
        }
        try {
            fragment.onRefresh();
            // With the 9 plain-list articles already there plus these 15, the list holds 24,
            // served as a first page of 20 after the eight leading entries.
            TestSupport.waitUntil(() -> adapter.getCount() == 8 + 20);
            // Waiting on the footer text and the count together avoids reading the count in the
            // middle of a load; the second page brings 4 more.
            TestSupport.waitUntil(() -> ListRows.footer(list).equals("加载失败，点击重试") && adapter.getCount() == 8 + 24);
            // Index 8 + 23 = 31 is the last item, so the newly added 19015 must end the list.
            assertEquals(19015, adapter.getItem(8 + 23).id);
        } finally {
            synchronized (TestSupport.server()) {
                articles.removeAll(older);
            }
        }
    }
}
