/*
 * Checks the history screen's three tabs against the server. A user collects, likes and comments
 * on articles through WebViewActivity, then HistoryActivity is opened on each page in turn, and
 * the page's rows, its footer, the other tabs and the click-through to an article are checked.
 * rows flattens each visible row into its TextView texts, tab reaches a page's list through the
 * pager adapter's fragment, and favs picks this user's entries from the server state by user id.
 * The last test posts 25 comments straight over HTTP and checks that the second page adds the
 * other five without repeating any.
 */
package net.bellevik.www.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.bean.NewsCommentListBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** The texts of each row the list shows. */
    static List<String> rows(RecyclerView list) {
        // Only attached children are read, so rows beyond the screen are left out.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder text = new StringBuilder();
            texts(list.getChildAt(i), text);
            rows.add(text.toString());
        }
        return rows;
    }

    private static void texts(View view, StringBuilder into) {
        if (view instanceof TextView) {
            // The '|' after each text keeps the texts of neighbouring views apart within a row.
            into.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    private static RecyclerView tab(HistoryActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.vp_main);
        // getView is non-null only if getItem returns the fragment the pager attached; a fresh
        // fragment would make this line throw.
        View view = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        return ((EasyRecyclerView) view.findViewById(R.id.recyclerView)).getRecyclerView();
    }

    /** This test user's likes and collections on the server. */
    private static List<JsonElement> favs() {
        JsonObject state = TestSupport.server().state();
        List<JsonElement> mine = new ArrayList<>();
        for (JsonElement user : state.getAsJsonArray("users")) {
            // The user is found by the mobile field in its JSON, and its id then selects the favs.
            if (user.toString().contains("\"mobile\":\"13800000036\"")) {
                int id = user.getAsJsonObject().get("id").getAsInt();
                state.getAsJsonArray("favs").forEach(f -> {
                    // Likes and collections both sit in favs, so collecting and liking 10001 gives
                    // this user 2.
                    if (f.getAsJsonObject().get("userId").getAsInt() == id) mine.add(f);
                });
            }
        }
        return mine;
    }

    private void openArticle(int id, int... clicks) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("title", "t")
                .putExtra("url", TestSupport.server().baseUrl() + "/pages/article.html?id=" + id + "&from=1").putExtra("id", "" + id);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        for (int click : clicks) {
            // A comment needs text, so the content box is filled just before the send button is
            // clicked.
            if (click == R.id.tv_commit) {
                ((EditText) activity.findViewById(R.id.et_content)).setText("写得真好");
            }
            activity.findViewById(click).performClick();
        }
    }

    @Test
    public void tabsListCollectedLikedAndCommented() throws Exception {
        TestSupport.logIn("13800000036");
        openArticle(10001, R.id.iv_collection, R.id.iv_prise, R.id.tv_commit);
        // The clicks reach the server from other threads, so the test waits until two favs and the
        // comment text appear in the server state.
        TestSupport.waitUntil(() -> favs().size() == 2 && TestSupport.server().state().toString().contains("写得真好"));
        openArticle(10002, R.id.iv_collection);
        TestSupport.waitUntil(() -> favs().size() == 3);

        String[] expected = {"夏季防汛工作部署会召开", "城区新建三座口袋公园", "写得真好"};
        // Data rows per page: 2 collections (10001 and 10002), 1 like and 1 comment; each list
        // also ends with a footer row.
        int[] counts = {2, 1, 1};
        for (int page = 0; page < 3; page++) {
            HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class,
                    new Intent().putExtra("page", page)).setup().get();
            assertEquals(page, ((ViewPager) activity.findViewById(R.id.vp_main)).getCurrentItem());
            assertEquals(page, ((SlidingTabLayout) activity.findViewById(R.id.tb_main)).getCurrentTab());
            RecyclerView list = tab(activity, page);
            int count = counts[page];
            // count + 1 children means the data rows plus the footer, whose text marks the end of
            // the list.
            TestSupport.waitUntil(() -> rows(list).size() == count + 1 && rows(list).get(count).contains("没有更多"));
            assertTrue(rows(list).toString(), rows(list).get(0).contains(expected[page]));
            for (int other = 0; other < 3; other++) {
                if (other != page) {
                    // Each other tab must hold one item, so none of its data has been loaded.
                    assertEquals(0, tab(activity, other).getAdapter().getItemCount() - 1);
                }
            }
            if (page == 0) {
                // The first collection row opens article 10002, the one collected last, with the
                // same URL form openArticle used.
                list.getChildAt(0).performClick();
                Intent opened = shadowOf(activity).getNextStartedActivity();
                assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals("10002", opened.getStringExtra("id"));
                assertTrue(opened.getStringExtra("url").endsWith("/pages/article.html?id=10002&from=1"));
            }
        }
    }

    @Test
    public void commentPagesDoNotRepeat() throws Exception {
        String token = TestSupport.logIn("13800000136");
        OkHttpClient client = new OkHttpClient();
        // 25 comments are more than the 20 the first page holds, so a second page has to load.
        for (int i = 0; i < 25; i++) {
            client.newCall(new Request.Builder().url(TestSupport.server().baseUrl() + "/api/articles/10003/comments")
                    .header("Authorization", "Bearer " + token)
                    .post(new FormBody.Builder().add("content", "评论" + i).build()).build()).execute().close();
        }
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, new Intent().putExtra("page", 2)).setup().get();
        RecyclerView list = tab(activity, 2);
        @SuppressWarnings("unchecked")
        RecyclerArrayAdapter<NewsCommentListBean.DataBean> adapter = (RecyclerArrayAdapter<NewsCommentListBean.DataBean>) list.getAdapter();
        // getCount counts data only, while getItemCount also counts the footer.
        TestSupport.waitUntil(() -> adapter.getCount() == 20);
        // Scrolling to the last item, the footer, asks for the next page.
        list.scrollToPosition(adapter.getItemCount() - 1);
        TestSupport.waitUntil(() -> adapter.getCount() == 25);
        HashSet<String> contents = new HashSet<>();
        for (NewsCommentListBean.DataBean comment : adapter.getAllData()) {
            contents.add(comment.content);
        }
        // 25 distinct contents means no comment came back twice across the two pages.
        assertEquals(25, contents.size());
    }
}
