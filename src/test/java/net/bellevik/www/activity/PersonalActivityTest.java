/*
 * Checks where each entry on the personal screen leads, logged out and logged in, and how the
 * screen follows login state. opened() clicks a view and reads the next started intent from the
 * shadow, so each click is checked on its own. The logged-in test also checks that a login
 * broadcast restores the name. It also returns result code 105 to a login started from the user
 * entry, which reloads the profile.
 */
package net.bellevik.www.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.utils.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only the activity
     * started by its own click.
     */
    private String opened(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutGatesEntriesBehindLogin() {
        PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertEquals("立即登录", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        // Logged out, these seven entries all lead to login. History and settings open directly.
        for (int id : new int[]{R.id.ll_user, R.id.ll_collection, R.id.ll_prise, R.id.ll_comment, R.id.ll_feed, R.id.ll_message, R.id.ll_activity}) {
            assertEquals(LoginActivity.class.getName(), opened(activity, id));
        }
        assertEquals(LocalHistoryActivity.class.getName(), opened(activity, R.id.ll_history));
        assertEquals(SetActivity.class.getName(), opened(activity, R.id.ll_set));
    }

    @Test
    public void loggedInShowsUserOpensEntriesAndFollowsLoginState() throws Exception {
        TestSupport.logIn("13800000033");
        PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.tv_name);
        // The name loads asynchronously from the server; the avatar URL is stored in ShareUtils
        // along with it.
        TestSupport.waitUntil(() -> "用户0033".equals(name.getText().toString()));
        assertEquals(TestSupport.server().baseUrl() + "/media/avatar.png", ShareUtils.getAvatar());

        // ids and screens are parallel arrays: clicking ids[i] must start screens[i]. Collection,
        // likes and comments share HistoryActivity, and the comments entry is checked to pass page
        // 2.
        int[] ids = {R.id.ll_user, R.id.ll_history, R.id.ll_collection, R.id.ll_prise, R.id.ll_comment, R.id.ll_feed, R.id.ll_government,
                R.id.ll_message, R.id.ll_activity, R.id.ll_set, R.id.ll_con, R.id.ll_private, R.id.ll_report, R.id.ll_pro};
        Class<?>[] screens = {UserEditActivity.class, LocalHistoryActivity.class, HistoryActivity.class, HistoryActivity.class, HistoryActivity.class,
                FeedActivity.class, SetWebViewActivity.class, MyInviteCodeActivity.class, MyActivityActivity.class, SetActivity.class,
                SetWebViewActivity.class, SetWebViewActivity.class, SetWebViewActivity.class, UserProtocolActivity.class};
        ShadowActivity shadow = shadowOf(activity);
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (ids[i] == R.id.ll_comment) {
                assertEquals(2, intent.getIntExtra("page", -1));
            } else if (ids[i] == R.id.ll_report) {
                assertEquals("举报中心", intent.getStringExtra("title"));
                assertEquals("http://12377.cn", intent.getStringExtra("url"));
            }
        }

        // A loginOut broadcast resets the name to the login prompt, and a login broadcast loads
        // the profile again.
        activity.sendBroadcast(new Intent("loginOut"));
        TestSupport.waitUntil(() -> "立即登录".equals(name.getText().toString()));
        activity.sendBroadcast(new Intent("login"));
        TestSupport.waitUntil(() -> "用户0033".equals(name.getText().toString()));

        activity.sendBroadcast(new Intent("loginOut"));
        TestSupport.waitUntil(() -> "立即登录".equals(name.getText().toString()));
        // Logged out, the user entry starts login for a result. Delivering result code 105 back to
        // the screen makes it reload the name.
        activity.findViewById(R.id.ll_user).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 105, null);
        TestSupport.waitUntil(() -> "用户0033".equals(name.getText().toString()));
    }
}
