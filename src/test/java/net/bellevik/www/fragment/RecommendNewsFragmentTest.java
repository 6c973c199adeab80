package net.bellevik.www.fragment;

import android.content.Intent;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    @SuppressWarnings("unchecked")
    @Test
    public void feedShowsHeadlinesHotItemsThenTheListAndTapsOpenTheArticle() {
        MainActivity activity = SpecialPageTest.openNewsTab();
        EasyRecyclerView list = SpecialPageTest.showChannel(activity, "推荐").getView().findViewById(R.id.recyclerView);
        RecyclerArrayAdapter<ArticleListBean.DataBean> adapter = (RecyclerArrayAdapter<ArticleListBean.DataBean>) list.getRecyclerView().getAdapter();
        TestSupport.waitUntil(() -> adapter.getCount() > 8);
        assertEquals("[10001:7, 10002:7, 0:9, 0:10, 10003:8, 10004:8, 10008:8, 0:11, 10003:1, 10001:2, 10002:0, 10004:3, "
                + "10005:4, 10006:5, 10007:6, 10008:1, 10009:0]", ListRows.articles(adapter.getAllData()).toString());

        // history holds ids 1..10, oldest first; reading 3 again moves it to the end
        List<ArticleListBean.DataBean> history = new ArrayList<>();
        for (int id = 1; id <= 10; id++) {
            ArticleListBean.DataBean bean = new ArticleListBean.DataBean();
            bean.id = id;
            bean.url = "u";
            history.add(bean);
        }
        ShareUtils.setHisList(FormatTranlate.HisList2String(history));
        adapter.getAllData().get(9).id = 3;
        ListRows.click(list, 9);
        assertEquals("[1:0, 2:0, 4:0, 5:0, 6:0, 7:0, 8:0, 9:0, 10:0, 3:2]", ListRows.articles(FormatTranlate.String2HisList(ShareUtils.getHisList())).toString());
        // a new article at the cap drops the oldest one
        ListRows.click(list, 12);
        assertEquals("[2:0, 4:0, 5:0, 6:0, 7:0, 8:0, 9:0, 10:0, 3:2, 10005:4]", ListRows.articles(FormatTranlate.String2HisList(ShareUtils.getHisList())).toString());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("航拍江心屿", intent.getStringExtra("title"));
        assertEquals(TestSupport.server().baseUrl() + "/pages/article.html?id=10005&from=1", intent.getStringExtra("url"));
        assertEquals("10005", intent.getStringExtra("id"));
    }
}
