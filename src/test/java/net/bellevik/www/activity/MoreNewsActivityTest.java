/*
 * Opens the more-news list for class 504 and checks four things: its heading, its full paged
 * contents, the article screen a row opens, and that rebinding a row clears a stale title. The
 * adapter is read only after the footer shows that paging is finished.
 */
package net.bellevik.www.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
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
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreNewsActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void listsTheGivenClassPaged() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreNewsActivity.class).putExtra("classesId", "504");
        MoreNewsActivity activity = Robolectric.buildActivity(MoreNewsActivity.class, intent).setup().get();
        assertTrue(ListRows.texts(activity.findViewById(R.id.head_main)).contains("更多热搜"));
        EasyRecyclerView list = activity.findViewById(R.id.recyclerView);
        // The footer changes to the no-more text only after the last page loads. After this wait,
        // the adapter holds every row.
        TestSupport.waitUntil(() -> ListRows.footer(list).equals("没有更多了"));
        RecyclerArrayAdapter<ArticleListBean.DataBean> adapter = (RecyclerArrayAdapter<ArticleListBean.DataBean>) list.getRecyclerView().getAdapter();
        // Rows must be articles 10016, 10017 and 10018 in that order, with the second value of
        // each pair as ListRows.articles reports it.
        assertEquals("[10016:3, 10017:3, 10018:6]", ListRows.articles(adapter.getAllData()).toString());
        ListRows.click(list, 0);
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals("图集：雨后的山城", article.getStringExtra("title"));
        // The started intent carries the row's title and the article page URL for id 10016, with
        // from=1 appended.
        assertEquals(TestSupport.server().baseUrl() + "/pages/article.html?id=10016&from=1", article.getStringExtra("url"));
        // a row bound again to an article without a title shows none, not the earlier one's
        View row = ListRows.row(list, 0);
        adapter.getItem(1).title = "";
        adapter.bindViewHolder((BaseViewHolder) list.getRecyclerView().getChildViewHolder(row), 1);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
    }
}
