/*
 * Drives the topic channel of the news tab under Robolectric. It waits for the list to fill, taps
 * the first row and checks the intent sent to WebViewActivity. It then builds that activity from
 * the same intent and checks how the back key chooses between the page's history and closing.
 * setUp calls TestSupport.server() before each test, and tearDown waits on
 * TestSupport.awaitBackgroundWork() so that work started by one test does not run into the next.
 */
package net.bellevik.www.fragment;

import android.content.Intent;
import android.webkit.WebView;

import com.jude.easyrecyclerview.EasyRecyclerView;

import net.bellevik.www.ListRows;
import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.activity.MainActivity;
import net.bellevik.www.activity.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubjectFragmentTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        TestSupport.awaitBackgroundWork();
    }

    @Test
    public void topicOpensAPageWhoseBackKeyWalksItsHistory() {
        MainActivity activity = SpecialPageTest.openNewsTab();
        EasyRecyclerView list = SpecialPageTest.showChannel(activity, "专题").getView().findViewById(R.id.recyclerView);
        // A count above 3 means at least four items, so row 2 exists before its texts are read.
        TestSupport.waitUntil(() -> list.getRecyclerView().getAdapter().getItemCount() > 3);
        assertTrue(ListRows.texts(ListRows.row(list, 2)).contains("文明城市创建"));
        ListRows.click(list, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("乡村振兴在行动", intent.getStringExtra("title"));
        assertTrue(intent.getBooleanExtra("fromSubject", false));

        // Building the page from the captured intent passes on the same title and fromSubject
        // extras that the fragment set.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // The loaded address must start with the test server's baseUrl(), so the page targets that
        // server and not a fixed host.
        assertEquals(TestSupport.server().baseUrl() + "/pages/topic.html?id=3", shadowOf(web).getLastLoadedUrl());
        // While canGoBack is true, one back press must call goBack once and leave the activity
        // open. Once it is false, the next press finishes the activity.
        shadowOf(web).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
