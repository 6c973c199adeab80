/*
 * Lists the comments on article 10001 for a logged-in user and checks that liking the same comment
 * twice counts it once. Each row's texts are joined with no separator: name, like count, body,
 * time. A like therefore changes the digit right after the name, from 1 to 2, and a second click
 * must leave it at 2 with the icon selected.
 */
package net.bellevik.www.activity;

import android.content.Intent;
import android.view.View;

import com.jude.easyrecyclerview.EasyRecyclerView;

import net.bellevik.www.ListRows;
import net.bellevik.www.R;
import net.bellevik.www.TestSupport;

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
public class NewsCommentListActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void commentsAreListedAndALikeIsSentOnce() throws Exception {
        TestSupport.logIn("13800000065");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsCommentListActivity.class).putExtra("articleId", "10001");
        NewsCommentListActivity activity = Robolectric.buildActivity(NewsCommentListActivity.class, intent).setup().get();
        EasyRecyclerView list = activity.findViewById(R.id.recyclerView);
        TestSupport.waitUntil(() -> list.getRecyclerView().getAdapter().getItemCount() >= 2);
        assertEquals("王五0希望多建几座2024-06-10 11:15:00", ListRows.texts(ListRows.row(list, 0)));
        View row = ListRows.row(list, 1);
        assertEquals("李四1公园很漂亮，周末带孩子去看看2024-06-10 10:02:00", ListRows.texts(row));

        // The first click on the like area raises row 1's count from 1 to 2.
        row.findViewById(R.id.ll_prise).performClick();
        TestSupport.waitUntil(() -> ListRows.texts(ListRows.row(list, 1)).startsWith("李四2公园"));
        // The second click on the same row must change neither the count nor the selected icon.
        ListRows.row(list, 1).findViewById(R.id.ll_prise).performClick();
        TestSupport.waitUntil(() -> true);
        assertEquals(R.drawable.prise_sele_icon, shadowOf(ListRows.row(list, 1).findViewById(R.id.iv_prise).getBackground()).getCreatedFromResId());
        assertTrue(ListRows.texts(ListRows.row(list, 1)).startsWith("李四2公园"));
        // The server's record of comment 9001 must list exactly two likers, 79 followed by one
        // other id. This shows that the repeated click added no entry.
        assertTrue(TestSupport.server().state().get("articleComments").toString().matches(".*\"id\":9001,[^}]*\"likedBy\":\\[79,\\d+\\].*"));
    }
}
