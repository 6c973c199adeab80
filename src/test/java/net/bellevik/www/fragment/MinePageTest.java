/*
 * Hosts MinePage alone in a bare FragmentActivity and checks how its header and entries follow the
 * login state. The single test builds a logged-out host first, then logs in through TestSupport
 * and builds a fresh host. It then switches the state with the loginOut and login broadcasts, and
 * finally with a result from the settings screen.
 */
package net.bellevik.www.fragment;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.activity.HistoryActivity;
import net.bellevik.www.activity.LoginActivity;
import net.bellevik.www.activity.SetActivityTest;
import net.bellevik.www.activity.WebViewActivity;
import net.bellevik.www.utils.Contast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MinePageTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * commitNow adds the page synchronously, so its views can be found as soon as host returns.
     */
    private static FragmentActivity host() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MinePage()).commitNow();
        return activity;
    }

    /**
     * Native graphics give real pixels, which the last check reads at the centre of the head icon.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheUserAndOpensItsEntries() throws Exception {
        FragmentActivity loggedOut = host();
        assertEquals("立即登录", ((TextView) loggedOut.findViewById(R.id.tv_name)).getText().toString());
        // While logged out, the collection entry sends the user to LoginActivity.
        loggedOut.findViewById(R.id.ll_collection).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        // For 13800000133 the expected name is 用户0133, built from the number's last four digits;
        // waitUntil covers the asynchronous user load.
        TestSupport.logIn("13800000133");
        FragmentActivity activity = host();
        TextView name = activity.findViewById(R.id.tv_name);
        TestSupport.waitUntil(() -> "用户0133".equals(name.getText().toString()));
        activity.findViewById(R.id.ll_prise).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("page", -1));
        activity.findViewById(R.id.ll_message).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Contast.messageUrl, intent.getStringExtra("url"));

        // The broadcasts alone switch the header both ways, with no new page or host.
        activity.sendBroadcast(new Intent("loginOut"));
        TestSupport.waitUntil(() -> "立即登录".equals(name.getText().toString()));
        activity.sendBroadcast(new Intent("login"));
        TestSupport.waitUntil(() -> "用户0133".equals(name.getText().toString()));

        // logged out in the settings (107): the default head icon in place of the avatar
        activity.findViewById(R.id.ll_set).performClick();
        // receiveResult hands result code 107 back as if the settings screen had finished. The
        // name changes at once, while the head icon has to be waited for.
        ShadowActivity.IntentForResult set = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(set.intent, 107, null);
        assertEquals("立即登录", name.getText().toString());
        TestSupport.waitUntil(() -> SetActivityTest.centre(activity.findViewById(R.id.iv_head)) == 0xFFCCCCCC);
    }
}
