/*
 * Follows the events channel of the news tab to an event page and signs a user up. The list is
 * reached through SpecialPageTest helpers, and rows 0 and 2 carry different status texts from the
 * server. Tapping a row starts ActivityWebViewActivity. The test rebuilds that screen from the
 * same intent three times: logged out, logged in, and once more after signing up.
 */
package net.bellevik.www.fragment;

import android.content.Intent;
import android.widget.Button;

import com.jude.easyrecyclerview.EasyRecyclerView;

import net.bellevik.www.ListRows;
import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.activity.ActivityWebViewActivity;
import net.bellevik.www.activity.LoginActivity;
import net.bellevik.www.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityFragmentTest {

    @Before
    public void setUp() {
        // Starts the test server, or reuses it, before the main screen is built.
        TestSupport.server();
    }

    @After
    public void tearDown() {
        // Lets background requests from the screens finish before the next test.
        TestSupport.awaitBackgroundWork();
    }

    @Test
    public void eventGridOpensTheEventPageWhereAUserSignsUp() throws Exception {
        MainActivity activity = SpecialPageTest.openNewsTab();
        EasyRecyclerView list = SpecialPageTest.showChannel(activity, "活动").getView().findViewById(R.id.recyclerView);
        // More than three rows must be loaded so that rows 0 and 2 both exist.
        TestSupport.waitUntil(() -> list.getRecyclerView().getAdapter().getItemCount() > 3);
        assertTrue(ListRows.texts(ListRows.row(list, 0)).contains("招募中"));
        assertTrue(ListRows.texts(ListRows.row(list, 2)).contains("已结束"));
        ListRows.click(list, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityWebViewActivity.class.getName(), intent.getComponent().getClassName());

        // logged out, 报名 asks for a login
        ActivityWebViewActivity page = Robolectric.buildActivity(ActivityWebViewActivity.class, intent).setup().get();
        Button join = page.findViewById(R.id.bt_join);
        join.performClick();
        // Logged out, joining only starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        TestSupport.logIn("13800000063");
        // A fresh screen after login reads the logged-in state; the old one was built logged out.
        page = Robolectric.buildActivity(ActivityWebViewActivity.class, intent).setup().get();
        Button join2 = page.findViewById(R.id.bt_join);
        // The join button becomes enabled only after the page's state loads, so the click waits
        // for it.
        TestSupport.waitUntil(join2::isEnabled);
        join2.performClick();
        TestSupport.waitUntil(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已报名", join2.getText().toString());
        // The server's signups list records the sign-up for activity 10019.
        assertTrue(TestSupport.server().state().get("signups").toString().contains("\"activityId\":10019"));
        // the page opened again finds the sign-up
        page = Robolectric.buildActivity(ActivityWebViewActivity.class, intent).setup().get();
        Button join3 = page.findViewById(R.id.bt_join);
        // The new screen learns of the sign-up from the server and shows the button already joined
        // and disabled.
        TestSupport.waitUntil(() -> "已报名".equals(join3.getText().toString()));
        assertFalse(join3.isEnabled());
    }
}
