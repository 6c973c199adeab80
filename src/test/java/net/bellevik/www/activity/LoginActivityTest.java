/*
 * Drives the login screen under Robolectric against the shared test server, covering sign-in by
 * SMS code and by WeChat. The SMS test first shows that a rejected number sends no code. It then
 * follows the 60-second resend countdown on the main looper and tries a wrong code. Finally it
 * enters the code the server recorded, which closes the screen with result 111, stores a
 * 32-character token and sends the login broadcasts. The WeChat test depends on a stubbed
 * authorization result in UMShareAPI, which tearDown clears again.
 */
package net.bellevik.www.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.utils.ShareUtils;

import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        // Gets the shared test server before any activity is built. The tests later read its
        // recorded SMS codes and its user state through the same call.
        TestSupport.server();
    }

    @After
    public void tearDown() {
        // Clears the stubbed WeChat authorization. Without this, a later test would inherit it and
        // its first WeChat click would log in instead of reporting a cancel.
        UMShareAPI.setAuthResultForTest(null);
    }

    /**
     * Collects the action of every broadcast the application has sent so far. The login check only
     * needs containment, not order.
     */
    private static List<String> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .map(Intent::getAction).collect(Collectors.toList());
    }

    @Test
    public void smsCodeLogsIn() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = activity.findViewById(R.id.et_phone);
        TextView getCode = activity.findViewById(R.id.tv_getCode);
        // An 11-digit number the activity rejects: it shows the invalid-number toast, and the
        // server holds no code for that number.
        phone.setText("12345678901");
        getCode.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.server().lastSmsCode("12345678901"));

        // A number the server accepts. The wait holds until the success toast of the send request
        // appears.
        phone.setText("13900000034");
        getCode.performClick();
        TestSupport.waitUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("剩余60秒", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        // Advancing the main looper by the full 60 seconds runs the countdown to its end, which
        // restores the button's label and enables it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        ((EditText) activity.findViewById(R.id.et_code)).setText("000000".equals(TestSupport.server().lastSmsCode("13900000034")) ? "111111" : "000000");
        activity.findViewById(R.id.bt_login).performClick();
        TestSupport.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code must leave the screen open, so the correct code can still be tried on the
        // same activity.
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_code)).setText(TestSupport.server().lastSmsCode("13900000034"));
        activity.findViewById(R.id.bt_login).performClick();
        TestSupport.waitUntil(activity::isFinishing);
        // 111 is the result code for a successful login here; the WeChat path is held to the same
        // value.
        assertEquals(111, shadowOf(activity).getResultCode());
        assertEquals(32, ShareUtils.getToken().length());
        // A successful login must have broadcast loginOut, login and updateSele; other broadcasts
        // may appear alongside them.
        assertTrue(broadcasts().containsAll(java.util.Arrays.asList("loginOut", "login", "updateSele")));
    }

    @Test
    public void weChatCancelsUnlessAuthorised() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No authorization result is stubbed yet, so the WeChat click ends in the cancel toast.
        activity.findViewById(R.id.iv_wechat).performClick();
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());

        Map<String, String> auth = new HashMap<>();
        auth.put("access_token", "wx-access");
        auth.put("openid", "wx-open-34");
        auth.put("unionid", "wx-union-34");
        // Supplies the three fields the authorization result carries. Later, the union id is
        // searched for in the server's users array to show the WeChat account reached the server.
        UMShareAPI.setAuthResultForTest(auth);
        activity.findViewById(R.id.iv_wechat).performClick();
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(111, shadowOf(activity).getResultCode());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.server().state().getAsJsonArray("users").toString().contains("wx-union-34"));
    }
}
