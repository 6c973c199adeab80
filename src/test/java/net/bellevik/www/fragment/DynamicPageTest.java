package net.bellevik.www.fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jude.easyrecyclerview.EasyRecyclerView;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.activity.DynamicSearchActivity;
import net.bellevik.www.activity.MainActivity;
import net.bellevik.www.adapter.DynamicAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h6000dp")
public class DynamicPageTest {
    private MainActivity activity;
    private DynamicPage page;

    @Before
    public void setUp() {
        TestSupport.server();
    }

    private void openTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.ll_bottom).findViewById(R.id.ll_publish).performClick();
        ViewPager vp = activity.findViewById(R.id.vp_home);
        page = (DynamicPage) ((FragmentPagerAdapter) vp.getAdapter()).getItem(2);
        TestSupport.waitUntil(() -> page.adapter != null && page.adapter.getCount() > 0);
    }

    private View row(int index) {
        EasyRecyclerView list = page.getView().findViewById(R.id.recyclerView);
        RecyclerView.ViewHolder holder = list.getRecyclerView().findViewHolderForAdapterPosition(index + 1);
        return holder.itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedShowsRowsAndTopicLinkOpensSearch() {
        openTab();
        assertEquals(5, page.adapter.getCount());
        View first = row(0);
        assertEquals("王五", text(first, R.id.tv_name));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_status).getVisibility());
        View trans = row(1);
        TestSupport.waitUntil(() -> text(trans, R.id.tv_content2).contains("雨后的江边"));
        TextView content = first.findViewById(R.id.tv_content);
        long t = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(DynamicSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("出行", search.getStringExtra("word"));
    }
}
