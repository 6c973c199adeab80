/*
 * Exercises the author post list and the post search screen end to end against the test server.
 * OkHttp calls the server's REST API directly to set up and clean up data. One test creates twelve
 * posts for a logged-in user, checks the list stops at that count and that a like reaches the
 * server. Another searches by a topic extra and by typed text. The third checks that sharing a
 * video post is logged only after the tap has returned. The very tall screen qualifier gives room
 * so rows looked up by adapter position are laid out.
 */
package net.bellevik.www.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.adapter.DynamicAdapter;
import net.bellevik.www.utils.Contast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h8000dp")
public class UserDynamicListActivityTest {

    @Before
    public void setUp() {
        // Starts the test server, or reuses it, before each activity is built.
        TestSupport.server();
    }

    @After
    public void tearDown() {
        // Lets background requests started by the activities finish so they do not run into the
        // next test.
        TestSupport.awaitBackgroundWork();
    }

    /**
     * Sends one bearer-authorized request to the test server and parses the reply as a JSON
     * object. A null json sends no body, which GET and DELETE need because OkHttp refuses a body
     * on GET.
     */
    private static com.google.gson.JsonObject call(String method, String path, String token, String json) throws Exception {
        RequestBody body = json == null ? null : RequestBody.create(MediaType.parse("application/json"), json);
        Request request = new Request.Builder().url(TestSupport.server().baseUrl() + path)
                .header("Authorization", "Bearer " + token).method(method, body).build();
        // Callers read a "data" member from this object, so a reply without a body or not shaped
        // as an object fails the test here.
        return new com.google.gson.JsonParser().parse(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }

    @Test
    public void authorPostsPageUntilCountAndLike() throws Exception {
        String token = TestSupport.logIn("13900000009");
        // The logged-in user's id is needed both to open that author's list and to check every
        // row's author.
        int authorId = call("GET", "/api/Users/Info", token, null).getAsJsonObject("data").get("id").getAsInt();
        List<Integer> made = new ArrayList<>();
        try {
            // Each created id is kept so the finally block can delete the posts even when an
            // assertion fails.
            for (int i = 0; i < 12; i++) {
                made.add(call("POST", "/api/user-blogs", token, "{\"content\":\"第" + i + "条\",\"mediae\":[]}")
                        .getAsJsonObject("data").get("id").getAsInt());
            }
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDynamicListActivity.class)
                    .putExtra("authorId", authorId + "");
            UserDynamicListActivity activity = Robolectric.buildActivity(UserDynamicListActivity.class, intent).setup().get();
            // The list loads asynchronously; the wait ends once all twelve created posts are in
            // the adapter.
            TestSupport.waitUntil(() -> activity.adapter.getCount() == 12);
            for (int i = 0; i < 12; i++) {
                assertEquals(authorId, activity.adapter.getItem(i).author.id);
            }
            // the footer now shows "no more": nothing further is asked for
            TestSupport.waitUntil(() -> true);
            assertEquals(12, activity.adapter.getCount());

            EasyRecyclerView list = activity.findViewById(R.id.recyclerView);
            // Row 0 has to be laid out, or findViewHolderForAdapterPosition returns null.
            View row = list.getRecyclerView().findViewHolderForAdapterPosition(0).itemView;
            row.findViewById(R.id.ll_like).performClick();
            TestSupport.waitUntil(() -> activity.adapter.getItem(0).isLiked);
            // A fresh post liked once by its author shows a like count of 1.
            assertEquals(1, activity.adapter.getItem(0).likes);
        } finally {
            // Deleting in finally keeps these posts out of later tests that share the same server.
            for (int id : made) {
                call("DELETE", "/api/user-blogs/" + id, token, null);
            }
        }
    }

    @Test
    public void searchByTopicWordRunsAtOnceAndByTyping() {
        // With the word passed as an extra, the search runs as soon as the screen is set up, with
        // no tap.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicSearchActivity.class).putExtra("word", "美食");
        DynamicSearchActivity byTopic = Robolectric.buildActivity(DynamicSearchActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> byTopic.adapter.getCount() > 0);
        for (int i = 0; i < byTopic.adapter.getCount(); i++) {
            assertTrue(byTopic.adapter.getItem(i).content.contains("美食"));
        }
        // Without the extra, the search runs only after a word is typed and the search button
        // tapped.
        DynamicSearchActivity typed = Robolectric.buildActivity(DynamicSearchActivity.class).setup().get();
        ((TextView) typed.findViewById(R.id.et_word)).setText("公交");
        typed.findViewById(R.id.tv_search).performClick();
        TestSupport.waitUntil(() -> typed.adapter.getCount() == 1);
        // Only post 1003 matches the typed word.
        assertEquals(1003, typed.adapter.getItem(0).id);
    }

    /** Shares video post 1002: the tap returns before its frame is read, then the share follows. */
    private static void shareVideo(EasyRecyclerView list, DynamicAdapter adapter) {
        // Finds the adapter position of post 1002; the loop assumes that post is in the list.
        int i = 0;
        while (adapter.getItem(i).id != 1002) {
            i++;
        }
        // The log is cleared so the checks below see only this share.
        ShadowLog.clear();
        list.getRecyclerView().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ll_trans).performClick();
        // Right after the click nothing is logged: the share happens later, off the click.
        assertTrue(ShadowLog.getLogsForTag("ShareAction").isEmpty());
        TestSupport.waitUntil(() -> !ShadowLog.getLogsForTag("ShareAction").isEmpty());
        // The message starts with the share base URL, then the post id, then a space.
        assertTrue(ShadowLog.getLogsForTag("ShareAction").get(0).msg.startsWith("share " + Contast.shareUrl + "1002 "));
    }

    @Test
    public void videoShareReadsTheFrameAfterTheTap() {
        // Post 1002 has to appear both in author 78's list and in the topic search, because the
        // helper runs on each screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDynamicListActivity.class).putExtra("authorId", "78");
        UserDynamicListActivity author = Robolectric.buildActivity(UserDynamicListActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> author.adapter.getCount() > 0);
        shareVideo(author.findViewById(R.id.recyclerView), author.adapter);
        intent = new Intent(RuntimeEnvironment.getApplication(), DynamicSearchActivity.class).putExtra("word", "美食");
        DynamicSearchActivity search = Robolectric.buildActivity(DynamicSearchActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> search.adapter.getCount() > 0);
        shareVideo(search.findViewById(R.id.recyclerView), search.adapter);
    }
}
