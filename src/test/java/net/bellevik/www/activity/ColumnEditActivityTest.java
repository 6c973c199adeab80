/*
 * Drives the channel editor against the test server: the full channel list and the current
 * selection are seeded through ShareUtils, the activity is built, and taps, long presses and raw
 * touch events move channels between the selected grid (rv_my) and the others grid (rv_command).
 * names reads the visible cell names once layout has settled, tap clicks a cell found by its name,
 * and touch sends one motion event at a point. The first test ends by saving, which needs a stored
 * login token, and checks the stored selection and the server's state; the second checks that a
 * long press released where it began removes nothing.
 */
package net.bellevik.www.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.utils.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ColumnEditActivityTest {

    @Before
    public void setUp() {
        // Starts the shared server and resets the statics that outlive a test before any activity
        // is built.
        TestSupport.server();
    }

    private static List<String> names(RecyclerView grid) {
        // Waits until no layout is pending, so the children read below reflect the adapter after
        // the last change rather than stale cells.
        TestSupport.waitUntil(() -> !grid.isLayoutRequested());
        List<String> names = new ArrayList<>();
        // Only attached children are read, so any cell scrolled off screen would be missing from
        // the list.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static void tap(RecyclerView grid, String name) {
        // A name that isn't shown gives index -1, getChildAt(-1) returns null, and the test fails
        // here with a NullPointerException.
        grid.getChildAt(names(grid).indexOf(name)).performClick();
        // A condition that is already true just idles the main looper once, running whatever the
        // click posted.
        TestSupport.waitUntil(() -> true);
    }

    private static void touch(RecyclerView grid, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and metaState is 0; the pooled event is recycled
        // once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void removeAddDragAndSaveInOrder() throws Exception {
        // the lists SpecialPage stored: all channels and the current selection
        ShareUtils.setAllList("[{\"id\":501,\"name\":\"推荐\"},{\"id\":502,\"name\":\"要闻\"},{\"id\":503,\"name\":\"视频\"},{\"id\":509,\"name\":\"社会\"}]");
        // Two of the four channels are selected, so the others grid starts with the remaining two
        // in stored order.
        ShareUtils.setSeleList("[{\"id\":501,\"name\":\"推荐\"},{\"id\":502,\"name\":\"要闻\"}]");
        ColumnEditActivity activity = Robolectric.buildActivity(ColumnEditActivity.class).setup().get();
        RecyclerView mine = activity.findViewById(R.id.rv_my);
        RecyclerView others = activity.findViewById(R.id.rv_command);
        assertEquals("[视频, 社会]", names(others).toString());

        // Tapping a selected channel moves it to the end of the others grid.
        tap(mine, "要闻");
        assertEquals("[推荐]", names(mine).toString());
        assertEquals("[视频, 社会, 要闻]", names(others).toString());
        // With one channel left, removing it is refused with a toast and the grid keeps it.
        tap(mine, "推荐");
        assertEquals("至少保留一个频道", ShadowToast.getTextOfLatestToast());
        tap(others, "视频");
        tap(others, "社会");
        assertEquals("[推荐, 视频, 社会]", names(mine).toString());

        // long press on 推荐 and drag it one and a half cells to the right
        View cell = mine.getChildAt(0);
        float y = cell.getTop() + cell.getHeight() / 2f;
        // DOWN sets the start point, and the long click on the same cell comes after it, before
        // any move.
        touch(mine, MotionEvent.ACTION_DOWN, cell.getLeft() + 5, y);
        cell.performLongClick();
        // A one-pixel move first, then a jump to left + 5 + 1.5 × width, past the second cell's
        // centre, so 推荐 swaps with 视频 and the order becomes 视频, 推荐, 社会.
        touch(mine, MotionEvent.ACTION_MOVE, cell.getLeft() + 6, y);
        touch(mine, MotionEvent.ACTION_MOVE, cell.getLeft() + 5 + cell.getWidth() * 1.5f, y);
        touch(mine, MotionEvent.ACTION_UP, cell.getLeft() + 5 + cell.getWidth() * 1.5f, y);
        assertEquals("[视频, 推荐, 社会]", names(mine).toString());

        // Without a token, saving only shows the login toast and the activity stays open.
        activity.findViewById(R.id.tv_save).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        TestSupport.logIn("13800000062");
        activity.findViewById(R.id.tv_save).performClick();
        // The save goes over HTTP off the main thread, so the test waits for the activity to
        // finish.
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(108, shadowOf(activity).getResultCode());
        // The regex checks that the ids appear in the dragged order 503, 501, 509.
        assertTrue(ShareUtils.getSeleList().matches(".*503.*501.*509.*"));
        assertTrue(TestSupport.server().state().toString().contains("\"favClasses\":[503,501,509]"));
    }

    @Test
    public void longPressReleasedInPlaceKeepsTheChannel() {
        String both = "[{\"id\":501,\"name\":\"推荐\"},{\"id\":502,\"name\":\"要闻\"}]";
        ShareUtils.setAllList(both);
        // Both channels are selected, so the others grid starts empty.
        ShareUtils.setSeleList(both);
        ColumnEditActivity activity = Robolectric.buildActivity(ColumnEditActivity.class).setup().get();
        RecyclerView mine = activity.findViewById(R.id.rv_my);
        View cell = mine.getChildAt(names(mine).indexOf("要闻"));
        float x = cell.getLeft() + 5, y = cell.getTop() + cell.getHeight() / 2f;
        touch(mine, MotionEvent.ACTION_DOWN, x, y);
        // the tap check, then the long press check it posts
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        // Releasing at the DOWN point after a long press should produce no click, so no channel is
        // removed.
        touch(mine, MotionEvent.ACTION_UP, x, y);
        TestSupport.waitUntil(() -> true);
        // released in place: no tap, both channels stay
        assertEquals(2, mine.getAdapter().getItemCount());
    }
}
