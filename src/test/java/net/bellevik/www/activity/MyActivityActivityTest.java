/*
 * Covers two logged-in screens: the list of events the user signed up for, and the invite-code
 * screen. The event test first signs up for events 10019 and 10020 through the article page. It
 * then reads MyActivityActivity's rows with HistoryActivityTest.rows, whose fields are joined by
 * "|", and cancels the first row. The invite test checks the copied code, an unknown code, and a
 * redeemed code that links this user to user 77 in the server state.
 */
package net.bellevik.www.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My events and invite friends. */
@RunWith(RobolectricTestRunner.class)
public class MyActivityActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void signUpsListWithStateAndCancelRemovesOne() throws Exception {
        TestSupport.logIn("13800000038");
        // Each event page is opened with the activity extra. The test waits for the join button to
        // enable, clicks it, and waits until the button shows its signed-up label.
        for (int id = 10019; id <= 10020; id++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("activity", true)
                    .putExtra("url", TestSupport.server().baseUrl() + "/pages/article.html?id=" + id).putExtra("id", "" + id);
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            TestSupport.waitUntil(() -> page.findViewById(R.id.bt_join).isEnabled());
            page.findViewById(R.id.bt_join).performClick();
            TestSupport.waitUntil(() -> "已报名".equals(((TextView) page.findViewById(R.id.bt_join)).getText().toString()));
        }
        MyActivityActivity activity = Robolectric.buildActivity(MyActivityActivity.class).setup().get();
        RecyclerView list = ((EasyRecyclerView) activity.findViewById(R.id.recyclerView)).getRecyclerView();
        RecyclerArrayAdapter<?> adapter = (RecyclerArrayAdapter<?>) list.getAdapter();
        // Both conditions must hold: the adapter has two items, and HistoryActivityTest.rows
        // returns at least two rows from the RecyclerView.
        TestSupport.waitUntil(() -> adapter.getCount() == 2 && HistoryActivityTest.rows(list).size() >= 2);
        List<String> rows = HistoryActivityTest.rows(list);
        // The first row's leading fields are checked in full, but the second row is checked by
        // title only. The pending-review state and the cancel action come later in the first row.
        assertTrue(rows.get(0), rows.get(0).startsWith("夜跑团第三期|市体育中心|2024-06-08 19:30|2024-06-07 18:00|滨江步道|2024-06-30 21:00|"));
        assertTrue(rows.get(0).contains("待审核|取消报名"));
        assertTrue(rows.get(1).startsWith("亲子阅读周末营招募|"));

        // Cancelling the first row removes it from the adapter and leaves the other event at the
        // top of the list.
        list.getChildAt(0).findViewById(R.id.tv_cancel).performClick();
        TestSupport.waitUntil(() -> adapter.getCount() == 1);
        assertEquals("取消报名成功", ShadowToast.getTextOfLatestToast());
        assertTrue(HistoryActivityTest.rows(list).get(0).startsWith("亲子阅读周末营招募|"));
    }

    @Test
    public void inviteCodeCopiesAndRedeems() throws Exception {
        TestSupport.logIn("13800000040");
        MyInviteCodeActivity activity = Robolectric.buildActivity(MyInviteCodeActivity.class).setup().get();
        TextView code = activity.findViewById(R.id.tv_code);
        // The code loads asynchronously; a length of six marks it as filled in. The server state
        // must then hold the same code as this user's inviteCode.
        TestSupport.waitUntil(() -> code.getText().length() == 6);
        assertTrue(TestSupport.server().state().getAsJsonArray("users").toString().contains("\"inviteCode\":\"" + code.getText() + "\""));
        activity.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("邀请码已复制到剪切板", ShadowToast.getTextOfLatestToast());

        // Enters an unknown code, then a known one. Each pass opens a fresh dialog and waits for
        // that pass's own toast.
        for (String entered : new String[]{"NOSUCH", "ZS7701"}) {
            activity.findViewById(R.id.tv_caozuo).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_code)).setText(entered);
            dialog.findViewById(R.id.tv_ok).performClick();
            String expected = entered.equals("NOSUCH") ? "邀请码不存在" : "操作成功";
            TestSupport.waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        // promotedBy 77 must follow the user's own inviteCode directly in the stored JSON, showing
        // the redeemed code was recorded on this user.
        assertTrue(TestSupport.server().state().getAsJsonArray("users").toString().contains("\"inviteCode\":\"" + code.getText() + "\",\"promotedBy\":77"));
        // Nothing is asserted after the share click; the test only requires that it completes.
        activity.findViewById(R.id.tv_share).performClick();
    }
}
