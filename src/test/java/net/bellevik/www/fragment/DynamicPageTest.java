/*
 * Robolectric tests that drive the community feed fragment inside MainActivity against the shared
 * test server from TestSupport. They cover rows, paging, likes, comments, post deletion, reports
 * and share logging. Each test that needs the feed calls openTab, which sets the activity and page
 * fields. The helpers then find rows by post id and compare them with the server's JSON state.
 * Tests that create posts or comments over HTTP with call remove the posts again in finally
 * blocks, because every test reads the same server state.
 */
package net.bellevik.www.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jude.easyrecyclerview.EasyRecyclerView;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.activity.DynamicSearchActivity;
import net.bellevik.www.activity.LoginActivity;
import net.bellevik.www.activity.MainActivity;
import net.bellevik.www.activity.ReportActivity;
import net.bellevik.www.bean.DynamicListBean;
import net.bellevik.www.holder.dynamic.BaseDynamicHolder;
import net.bellevik.www.utils.ShareUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The very tall screen lets the feed lay out many rows at once, and row() depends on that because
 * it asks the recycler for an already-laid-out holder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h8000dp")
public class DynamicPageTest {
    /**
     * Set by openTab; both fields stay null in a test that never opens the tab.
     */
    private MainActivity activity;
    private DynamicPage page;

    @Before
    public void setUp() {
        // Touches the shared test server before each test; the tests later read its state and base
        // URL through the same call.
        TestSupport.server();
    }

    @After
    public void tearDown() {
        // Waits for pending background work so that requests started by one test cannot finish
        // during the next.
        TestSupport.awaitBackgroundWork();
    }

    /** Opens the community tab from the bottom bar and waits for the first page. */
    private void openTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bottom bar's ll_publish button is the one that shows the community tab, which the
        // pager holds at index 2.
        activity.findViewById(R.id.ll_bottom).findViewById(R.id.ll_publish).performClick();
        ViewPager vp = activity.findViewById(R.id.vp_home);
        page = (DynamicPage) ((FragmentPagerAdapter) vp.getAdapter()).getItem(2);
        // The feed loads asynchronously, so the test waits until the adapter exists and holds at
        // least one post.
        TestSupport.waitUntil(() -> page.adapter != null && page.adapter.getCount() > 0);
    }

    /**
     * Returns the data index of a post in the feed adapter, or -1 when it is absent;
     * deleteOwnPostAfterConfirmAndReport relies on the -1 to detect removal.
     */
    private int indexOf(int postId) {
        for (int i = 0; i < page.adapter.getCount(); i++) {
            if (page.adapter.getItem(i).id == postId) {
                return i;
            }
        }
        return -1;
    }

    private View row(int postId) {
        EasyRecyclerView list = page.getView().findViewById(R.id.recyclerView);
        list.getRecyclerView().measure(0, 0);
        // The recycler has one item ahead of the posts, so data index i is adapter position i + 1.
        // An absent id gives -1 and asks for position 0. A holder that is not laid out comes back
        // null and fails on the next line.
        RecyclerView.ViewHolder holder = list.getRecyclerView().findViewHolderForAdapterPosition(indexOf(postId) + 1);
        return holder.itemView;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Scans the server's current posts array for the id and returns null once the post has been
     * deleted.
     */
    private JsonObject post(int id) {
        for (JsonElement e : TestSupport.server().state().getAsJsonArray("posts")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Calls the test server directly with a bearer token, outside the app. A null json sends no
     * body, which is how the DELETE calls are made. The response body is returned as text for the
     * callers to parse.
     */
    private static String call(String method, String path, String token, String json) throws Exception {
        RequestBody body = json == null ? null : RequestBody.create(MediaType.parse("application/json"), json);
        Request request = new Request.Builder().url(TestSupport.server().baseUrl() + path)
                .header("Authorization", "Bearer " + token).method(method, body).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /**
     * Robolectric records the last PopupWindow shown in the application; the comment long-press
     * menus are read through it.
     */
    private static PopupWindow latestMenu() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void feedShowsRowsAndTopicLinkOpensSearch() {
        openTab();
        // Every server post must fit on the first page for the adapter count to equal the server
        // count.
        assertEquals(TestSupport.server().state().getAsJsonArray("posts").size(), page.adapter.getCount());
        View pending = row(1005);
        assertEquals("王五", text(pending, R.id.tv_name));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.tv_status).getVisibility());
        assertEquals(View.GONE, row(1001).findViewById(R.id.tv_status).getVisibility());
        View trans = row(1004);
        // Post 1004 shares another post, and that post's text reaches tv_content2 only after a
        // separate load, so the test waits for it.
        TestSupport.waitUntil(() -> text(trans, R.id.tv_content2).contains("雨后的江边"));
        assertEquals(2, ((EasyRecyclerView) row(1002).findViewById(R.id.rv_prise)).getRecyclerView().getAdapter().getItemCount());
        TextView content = pending.findViewById(R.id.tv_content);
        // A real down/up pair at (2, 2) goes through the text's touch handling, which a plain
        // performClick would skip. The tap lands on the start of the text, where the test expects
        // the topic link.
        long t = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(DynamicSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("出行", search.getStringExtra("word"));
    }

    @Test
    public void feedPagesUntilCount() throws Exception {
        String token = TestSupport.logIn("13800000001");
        List<Integer> made = new ArrayList<>();
        try {
            // Posts are created one at a time until the count reaches 16. If the server already
            // holds 16 or more, none are made and the finally block deletes nothing.
            while (TestSupport.server().state().getAsJsonArray("posts").size() < 16) {
                made.add(new com.google.gson.JsonParser().parse(call("POST", "/api/user-blogs", token,
                        "{\"content\":\"翻页\",\"mediae\":[]}")).getAsJsonObject().getAsJsonObject("data").get("id").getAsInt());
            }
            openTab();
            TestSupport.waitUntil(() -> page.adapter.getCount() == 16);
            EasyRecyclerView list = page.getView().findViewById(R.id.recyclerView);
            RecyclerView rows = list.getRecyclerView();
            TestSupport.waitUntil(() -> {
                rows.measure(0, 0);
                // The footer is the last adapter item, and its first child shows the "没有更多了" text
                // when paging has stopped.
                RecyclerView.ViewHolder footer = rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1);
                View shown = footer == null ? null : ((ViewGroup) footer.itemView).getChildAt(0);
                return shown instanceof TextView && "没有更多了".equals(((TextView) shown).getText().toString());
            });
            // the second page reached count: page stays at 1, asking for no third one
            assertEquals(1, page.page);
            assertEquals(16, page.adapter.getCount());
        } finally {
            for (int id : made) {
                call("DELETE", "/api/user-blogs/" + id, token, null);
            }
        }
    }

    @Test
    public void likeNeedsLoginThenLikesAndUnlikes() throws Exception {
        openTab();
        row(1005).findViewById(R.id.ll_like).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // logging in as LoginActivity does: token stored, "login" sent, which refreshes the feed (111)
        TestSupport.logIn("13800000001");
        // Clearing first means the following count > 0 wait can only pass after the feed has
        // reloaded for the login broadcast.
        page.adapter.clear();
        activity.sendBroadcast(new Intent("login"));
        // User id 77 is the account the server returns for phone 13800000001, and the later liker
        // assertion checks against it.
        TestSupport.waitUntil(() -> "77".equals(ShareUtils.getUserId()) && page.adapter.getCount() > 0);
        // The bean is kept by reference, so the waits below observe the like reply updating this
        // same object.
        DynamicListBean.DataBean bean = page.adapter.getItem(indexOf(1005));
        int likes = bean.likes;
        row(1005).findViewById(R.id.ll_like).performClick();
        TestSupport.waitUntil(() -> bean.isLiked);
        assertEquals(likes + 1, bean.likes);
        assertEquals(77, bean.likerList.get(bean.likerList.size() - 1).user.id);
        assertEquals(likes + 1, post(1005).getAsJsonArray("likers").size());
        row(1005).findViewById(R.id.ll_like).performClick();
        TestSupport.waitUntil(() -> !bean.isLiked);
        assertEquals(likes, bean.likes);
        assertEquals(likes, bean.likerList.size());
        assertEquals(likes, post(1005).getAsJsonArray("likers").size());
    }

    @Test
    public void commentSendMoreCopyAndDeleteOwn() throws Exception {
        // A second user first leaves three comments on post 1003, so the row has more comments
        // than it first shows.
        String other = TestSupport.logIn("13800000003");
        for (int i = 0; i < 3; i++) {
            call("POST", "/api/user-blogs/1003/comments", other, "{\"content\":\"第" + i + "条\"}");
        }
        TestSupport.logIn("13800000001");
        // The user id is set directly so that the row can tell which comments belong to the
        // logged-in user and offer delete on them.
        ShareUtils.setUserId("77");
        openTab();
        // The total is read after any earlier writes, so total + 1 below means exactly the comment
        // this test sends.
        int total = post(1003).getAsJsonArray("comments").size();
        row(1003).findViewById(R.id.ll_recommend).performClick();
        // Sending with an empty box only shows a toast and posts nothing.
        page.getView().findViewById(R.id.tv_send).performClick();
        assertEquals("说点什么吧...", ShadowToast.getTextOfLatestToast());
        ((TextView) page.getView().findViewById(R.id.et_content)).setText("说得好");
        page.getView().findViewById(R.id.tv_send).performClick();
        TestSupport.waitUntil(() -> post(1003).getAsJsonArray("comments").size() == total + 1);
        TestSupport.waitUntil(() -> activity.getString(R.string.wait_check).equals(ShadowToast.getTextOfLatestToast()));

        EasyRecyclerView comments = row(1003).findViewById(R.id.rv_comment);
        RecyclerView list = comments.getRecyclerView();
        // Three comments are shown at first, plus one extra item at position 3 that the next click
        // treats as "load the rest".
        assertEquals(3 + 1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // After the rest loads, the list holds every server comment, total + 1 in all, with no
        // extra item.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == total + 1);

        // the last loaded comment, past the three shown first, is the user's own: copy and delete are offered
        list.measure(0, 0);
        list.findViewHolderForAdapterPosition(total).itemView.performLongClick();
        PopupWindow menu = latestMenu();
        ViewGroup items = (ViewGroup) menu.getContentView();
        // Child 0 of the menu is copy and child 1 is delete; delete is visible only on the user's
        // own comment.
        assertEquals(View.VISIBLE, items.getChildAt(1).getVisibility());
        items.getChildAt(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("说得好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        list.findViewHolderForAdapterPosition(total).itemView.performLongClick();
        ((ViewGroup) latestMenu().getContentView()).getChildAt(1).performClick();
        TestSupport.waitUntil(() -> post(1003).getAsJsonArray("comments").size() == total);
        // the reply reaches the row after the server's state changed: the other loaded comments stay
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == total);
        assertTrue(page.adapter.getItem(indexOf(1003)).commentList.stream().noneMatch(c -> "说得好".equals(c.content)));
        // someone else's comment: copy only
        row(1003);
        list.measure(0, 0);
        // Position 1 holds a comment from the other user, so its menu hides delete.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        items = (ViewGroup) latestMenu().getContentView();
        assertEquals(View.GONE, items.getChildAt(1).getVisibility());
    }

    @Test
    public void deleteOwnPostAfterConfirmAndReport() throws Exception {
        String token = TestSupport.logIn("13800000001");
        ShareUtils.setUserId("77");
        // A post created by user 77 is the only row where delete should show; seeded post 1005
        // belongs to someone else.
        JsonObject made = new com.google.gson.JsonParser().parse(call("POST", "/api/user-blogs", token,
                "{\"content\":\"要删掉的\",\"mediae\":[]}")).getAsJsonObject();
        int id = made.getAsJsonObject("data").get("id").getAsInt();
        openTab();
        assertEquals(View.GONE, row(1005).findViewById(R.id.tv_delete).getVisibility());
        assertEquals(View.VISIBLE, row(id).findViewById(R.id.tv_delete).getVisibility());
        row(id).findViewById(R.id.tv_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Nothing is deleted until the dialog's positive button is clicked; after that the row
        // leaves the adapter and the post leaves the server.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> indexOf(id) < 0);
        assertNull(post(id));

        row(1005).findViewById(R.id.ll_report).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen receives the post id as a string together with the post's text.
        assertEquals("1005", report.getStringExtra("id"));
        assertTrue(report.getStringExtra("content").contains("东站"));
    }

    @Test
    public void shareUsesShareUrlAndFirstImageOrAvatar() {
        openTab();
        // The log is cleared before each tap, so entry 0 of the ShareAction tag belongs to that
        // tap. Its message starts with "share", the share URL with the post id appended, and then
        // the image used.
        ShadowLog.clear();
        row(1005).findViewById(R.id.ll_trans).performClick();
        TestSupport.waitUntil(() -> !ShadowLog.getLogsForTag("ShareAction").isEmpty());
        String log = ShadowLog.getLogsForTag("ShareAction").get(0).msg;
        assertTrue(log, log.startsWith("share " + net.bellevik.www.utils.Contast.shareUrl + "1005 "));
        assertTrue(log, log.contains("/media/gray.png"));
        // a text-only post shares its author's avatar
        ShadowLog.clear();
        row(1003).findViewById(R.id.ll_trans).performClick();
        TestSupport.waitUntil(() -> !ShadowLog.getLogsForTag("ShareAction").isEmpty());
        log = ShadowLog.getLogsForTag("ShareAction").get(0).msg;
        assertTrue(log, log.startsWith("share " + net.bellevik.www.utils.Contast.shareUrl + "1003 "));
        // Post 1003 has no media, so its author's avatar stands in as the share image.
        assertTrue(log, log.contains("/media/green.png"));
    }

    @Test
    public void videoShareReadsItsFrameAfterTheTap() {
        openTab();
        String url = page.adapter.getItem(indexOf(1002)).mediae.get(0).url;
        // Registers a 2x2 bitmap as the frame Robolectric's MediaMetadataRetriever returns for
        // this video URL.
        ShadowMediaMetadataRetriever.addFrame(url, new HashMap<>(), 1, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        ShadowLog.clear();
        row(1002).findViewById(R.id.ll_trans).performClick();
        // Nothing may be logged during the click itself; the frame is read afterwards, and the
        // later entry must carry the bitmap.
        assertTrue(ShadowLog.getLogsForTag("ShareAction").isEmpty());
        TestSupport.waitUntil(() -> !ShadowLog.getLogsForTag("ShareAction").isEmpty());
        String log = ShadowLog.getLogsForTag("ShareAction").get(0).msg;
        assertTrue(log, log.startsWith("share " + net.bellevik.www.utils.Contast.shareUrl + "1002 ") && log.contains("Bitmap"));
    }

    @Test
    public void reboundSharedPostShowsNoEarlierReply() {
        openTab();
        View row = row(1004);
        TestSupport.waitUntil(() -> text(row, R.id.tv_content2).contains("雨后的江边"));
        EasyRecyclerView feed = page.getView().findViewById(R.id.recyclerView);
        BaseDynamicHolder holder = (BaseDynamicHolder) feed.getRecyclerView().getChildViewHolder(row);
        DynamicListBean.DataBean shared = page.adapter.getItem(indexOf(1004));
        // A Gson round trip gives an independent copy, so changing the copy's media URL leaves the
        // adapter's bean untouched. Appending "999" points the copy at a shared post the server
        // does not have.
        DynamicListBean.DataBean gone = new Gson().fromJson(new Gson().toJson(shared), DynamicListBean.DataBean.class);
        gone.mediae.get(0).url += "999";
        // bound again to its post, then to one whose shared post is gone, before either reply
        holder.setData(shared);
        holder.setData(gone);
        // Both bindings happen before any reply is delivered. Once the replies run, the row must
        // keep the empty text of the last binding and not take the earlier post's reply.
        TestSupport.awaitBackgroundWork();
        assertEquals("", text(row, R.id.tv_content2));
    }

    @Test
    public void commentDeletedAfterTheRowShowsAnotherPost() throws Exception {
        String token = TestSupport.logIn("13800000001");
        ShareUtils.setUserId("77");
        int id = new com.google.gson.JsonParser().parse(call("POST", "/api/user-blogs", token, "{\"content\":\"有评论的\",\"mediae\":[]}"))
                .getAsJsonObject().getAsJsonObject("data").get("id").getAsInt();
        try {
            call("POST", "/api/user-blogs/" + id + "/comments", token, "{\"content\":\"要删的\"}");
            openTab();
            // Post 1003's comment count is recorded so the test can show that the late delete
            // reply leaves it alone.
            int others = page.adapter.getItem(indexOf(1003)).comments;
            View row = row(id);
            RecyclerView list = ((EasyRecyclerView) row.findViewById(R.id.rv_comment)).getRecyclerView();
            list.measure(0, 0);
            list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
            ((ViewGroup) latestMenu().getContentView()).getChildAt(1).performClick();
            // the reply waits for the main thread while the row is bound to another post
            for (long end = System.currentTimeMillis() + 15000; post(id).getAsJsonArray("comments").size() > 0
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            EasyRecyclerView feed = page.getView().findViewById(R.id.recyclerView);
            ((BaseDynamicHolder) feed.getRecyclerView().getChildViewHolder(row)).setData(page.adapter.getItem(indexOf(1003)));
            TestSupport.awaitBackgroundWork();
            // The reply updates the deleted comment's own post, reaching zero, and not the post
            // the row now shows.
            assertEquals(0, page.adapter.getItem(indexOf(id)).comments);
            assertEquals(others, page.adapter.getItem(indexOf(1003)).comments);
        } finally {
            call("DELETE", "/api/user-blogs/" + id, token, null);
        }
    }
}
