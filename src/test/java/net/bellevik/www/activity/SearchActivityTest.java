/*
 * Exercises SearchActivity's keyword search against the TestSupport server. A keyword made only of
 * spaces is refused with a toast, while a real keyword submitted from the keyboard's search action
 * loads results until the footer reports no more. The matching articles must come back in a fixed
 * order, and tapping one starts an activity with its title, id and page URL.
 */
package net.bellevik.www.activity;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.bellevik.www.ListRows;
import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.bean.ArticleListBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void keywordListsMatchingArticlesOfTheNewsTab() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText keyword = activity.findViewById(R.id.et_content);
        EasyRecyclerView list = activity.findViewById(R.id.recyclerView);
        RecyclerArrayAdapter<ArticleListBean.DataBean> adapter = (RecyclerArrayAdapter<ArticleListBean.DataBean>) list.getRecyclerView().getAdapter();
        // Two spaces count as no keyword, so the input is treated as blank after trimming.
        keyword.setText("  ");
        activity.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入关键字！", ShadowToast.getTextOfLatestToast());

        keyword.setText("城市");
        // The keyboard's search action starts the same search as the button.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitUntil(() -> ListRows.footer(list).equals("没有更多了"));
        // ListRows.articles renders each loaded row; the list must hold exactly these three, in
        // this order.
        assertEquals("[10006:5, 10012:2, 10018:6]", ListRows.articles(adapter.getAllData()).toString());
        ListRows.click(list, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("新版城市总体规划公示", intent.getStringExtra("title"));
        // The page URL is the server's article page for the id with from=1 added.
        assertEquals(TestSupport.server().baseUrl() + "/pages/article.html?id=10012&from=1", intent.getStringExtra("url"));
        assertEquals("10012", intent.getStringExtra("id"));
    }
}
