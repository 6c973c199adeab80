/*
 * Tests the news channel lists built on BaseNewsFragment. The "要闻" channel loads three articles,
 * reaches the end of paging, and refreshes without doubling rows. The "视频" channel filters by day
 * with a header row holding five day buttons and a calendar date picker. Rows are compared as the
 * strings ListRows.articles builds, and the day filter is checked through the fragment's earliest
 * and latest bounds.
 */
package net.bellevik.www.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.bellevik.www.ListRows;
import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.activity.MainActivity;
import net.bellevik.www.bean.ArticleListBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseNewsFragmentTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        TestSupport.awaitBackgroundWork();
    }

    @SuppressWarnings("unchecked")
    private static RecyclerArrayAdapter<ArticleListBean.DataBean> adapter(EasyRecyclerView list) {
        // Unchecked cast: the list's adapter is assumed to hold article rows.
        return (RecyclerArrayAdapter<ArticleListBean.DataBean>) list.getRecyclerView().getAdapter();
    }

    @Test
    public void channelListPagesToTheEndAndRefreshes() {
        MainActivity activity = SpecialPageTest.openNewsTab();
        BaseNewsFragment page = (BaseNewsFragment) SpecialPageTest.showChannel(activity, "要闻");
        EasyRecyclerView list = page.getView().findViewById(R.id.recyclerView);
        TestSupport.waitUntil(() -> adapter(list).getCount() == 3);
        // Articles are expected in this order, as the server returns them.
        assertEquals("[10010:1, 10011:0, 10012:2]", ListRows.articles(adapter(list).getAllData()).toString());
        // the more footer asks for start=20, which is empty: the list ends
        TestSupport.waitUntil(() -> ListRows.footer(list).equals("没有更多了"));
        // Refreshing reloads from the first page; the count stays 3, so rows are replaced, not
        // added.
        page.onRefresh();
        TestSupport.waitUntil(() -> ListRows.footer(list).equals("没有更多了"));
        assertEquals(3, adapter(list).getCount());
    }

    @Test
    public void videoChannelFiltersByDayButtonAndCalendar() throws Exception {
        MainActivity activity = SpecialPageTest.openNewsTab();
        BaseNewsFragment page = (BaseNewsFragment) SpecialPageTest.showChannel(activity, "视频");
        EasyRecyclerView list = page.getView().findViewById(R.id.recyclerView);
        TestSupport.waitUntil(() -> adapter(list).getCount() == 2);
        assertEquals("[10014:4, 10015:4]", ListRows.articles(adapter(list).getAllData()).toString());
        View head = ListRows.row(list, 0);
        // Collects the header title and the five day labels, each followed by a space.
        String days = "";
        for (int id : new int[]{R.id.tv_title, R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four, R.id.tv_five}) {
            days += ((TextView) head.findViewById(id)).getText() + " ";
        }
        assertEquals("视频：夜游塘河 6-6 6-7 6-8 6-9 6-10 ", days);
        // The last day button is selected when the channel opens.
        assertTrue(head.findViewById(R.id.tv_five).isSelected());

        head.findViewById(R.id.tv_four).performClick();
        // Picking "6-9" sets bounds from the start to the end of that day, written without zero
        // padding.
        assertEquals("2024-6-9 0:0:0", page.earliest);
        assertEquals("2024-6-9 23:59:59", page.latest);
        // Only article 10014 falls on that day.
        TestSupport.waitUntil(() -> adapter(list).getCount() == 1);
        assertEquals("[10014:4]", ListRows.articles(adapter(list).getAllData()).toString());

        ListRows.row(list, 0).findViewById(R.id.ll_calender).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The picker allows dates from 2019-01-01 up to the newest day shown in the header.
        assertEquals("2019-01-01", day.format(dialog.getDatePicker().getMinDate()));
        assertEquals("2024-06-10", day.format(dialog.getDatePicker().getMaxDate()));
        // DatePickerDialog months count from zero, so 5 is June and this picks 2024-06-08.
        dialog.updateDate(2024, 5, 8);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> page.earliest.startsWith("2024-6-8"));
        assertEquals("2024-6-8 0:0:0", page.earliest);
        assertEquals("2024-6-8 23:59:59", page.latest);
        // The calendar pick narrows the list to article 10015.
        TestSupport.waitUntil(() -> adapter(list).getCount() == 1 && adapter(list).getItem(0).id == 10015);
    }
}
