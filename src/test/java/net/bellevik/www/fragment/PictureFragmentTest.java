/*
 * Opens the 图集 channel of the news tab through SpecialPageTest's helpers and checks the picture
 * list's rows and the page a tap opens. Rows 0 and 2 are matched by the start of their text. The
 * tap on row 1 must start WebViewActivity with the article's title, its URL with from=1, and its
 * id.
 */
package net.bellevik.www.fragment;

import android.content.Intent;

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
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureFragmentTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        TestSupport.awaitBackgroundWork();
    }

    @Test
    public void pictureGridOpensTheArticle() {
        MainActivity activity = SpecialPageTest.openNewsTab();
        EasyRecyclerView list = SpecialPageTest.showChannel(activity, "图集").getView().findViewById(R.id.recyclerView);
        // More than three items means rows 0 to 2 exist before they are read.
        TestSupport.waitUntil(() -> list.getRecyclerView().getAdapter().getItemCount() > 3);
        assertTrue(ListRows.texts(ListRows.row(list, 0)).startsWith("图集：雨后的山城"));
        assertTrue(ListRows.texts(ListRows.row(list, 2)).startsWith("图集：城市夜景"));
        ListRows.click(list, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("图集：海岸线", intent.getStringExtra("title"));
        // The URL points at the shared server's article page, and the same id also travels as a
        // separate string extra.
        assertEquals(TestSupport.server().baseUrl() + "/pages/article.html?id=10017&from=1", intent.getStringExtra("url"));
        assertEquals("10017", intent.getStringExtra("id"));
    }
}
