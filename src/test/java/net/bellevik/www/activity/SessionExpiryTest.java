/*
 * Checks what MainActivity does when it receives the login broadcast while an expired token is
 * stored. The token and member name are cleared but the reading history stays, and LoginActivity
 * is started from the application context and shows its toast when built. The session values are
 * set only after MainActivity is built.
 */
package net.bellevik.www.activity;

import android.content.Intent;

import net.bellevik.www.TestSupport;
import net.bellevik.www.utils.ShareUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        TestSupport.awaitBackgroundWork();
    }

    @Test
    public void codeTwoClearsTheSessionKeepsHistoryAndOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShareUtils.setToken("expired-token");
        ShareUtils.setMemberName("张三");
        ShareUtils.setHisList("[{\"id\":10019}]");
        // The broadcast is handled after this call returns, hence the wait for the token to become
        // empty.
        main.sendBroadcast(new Intent("login"));
        TestSupport.waitUntil(() -> ShareUtils.getToken().isEmpty());
        assertEquals("", ShareUtils.getMemberName());
        assertEquals("[{\"id\":10019}]", ShareUtils.getHisList());
        // The login screen is started from the application, not from MainActivity, so the
        // application's shadow records it.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        assertEquals("登录状态失效，请重新登录！", ShadowToast.getTextOfLatestToast());
    }
}
