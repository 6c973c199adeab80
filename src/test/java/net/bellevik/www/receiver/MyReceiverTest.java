/*
 * Sends broadcasts to the app in the shape the push service uses and checks how the app reacts. A
 * registration ID is stored, then reported for the logged-in user once a connection broadcast
 * arrives. An opened notification or a vendor-channel click starts MainActivity, plus a
 * WebViewActivity for the article when news_id is not "0". ARTICLE and NO_ARTICLE are the two
 * payloads run by each open-path test, and assertOpened takes the started intents off the shadow
 * to compare them.
 */
package net.bellevik.www.receiver;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import net.bellevik.www.TestSupport;
import net.bellevik.www.activity.MainActivity;
import net.bellevik.www.activity.MainActivityTest;
import net.bellevik.www.activity.OpenClickActivity;
import net.bellevik.www.activity.WebViewActivity;
import net.bellevik.www.utils.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
    /**
     * The news_id is not "0", so opening this payload must also start the article page.
     */
    private static final String ARTICLE = "{\"news_id\":\"10019\",\"news_title\":\"亲子阅读周末营招募\",\"news_link\":\"http://h/pages/article.html?id=10019\"}";
    /**
     * news_id "0" with an empty link, so only MainActivity may start.
     */
    private static final String NO_ARTICLE = "{\"news_id\":\"0\",\"news_title\":\"通知\",\"news_link\":\"\"}";

    private Application app;

    @Before
    public void setUp() {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    /** As the push service delivers its broadcasts to the app. */
    private void push(String action, Intent extras) {
        // The category and explicit package make the intent match a receiver in this package
        // filtered on that category. Idling the main looper then delivers the broadcast before the
        // assertions run.
        app.sendBroadcast(extras.setAction(action).addCategory("net.bellevik.www").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registrationIsStoredAndUploadedOnConnectionWhenLoggedIn() throws Exception {
        push("cn.jpush.android.intent.REGISTRATION", new Intent().putExtra("cn.jpush.android.REGISTRATION_ID", "reg-push-79"));
        assertEquals("reg-push-79", ShareUtils.getDeviceToken());
        TestSupport.logIn("13800000003");
        push("cn.jpush.android.intent.CONNECTION", new Intent().putExtra("cn.jpush.android.CONNECTION_CHANGE", true));
        // The upload finishes off the test thread, so the test polls registrationOf(79) until it
        // reports the stored ID.
        TestSupport.waitUntil(() -> MainActivityTest.registrationOf(79).equals("reg-push-79"));
    }

    private void assertOpened(String extras) {
        // Intents come back newest first. second is null when only one start happened.
        Intent first = shadowOf(app).getNextStartedActivity();
        Intent second = shadowOf(app).getNextStartedActivity();
        if (extras.equals(NO_ARTICLE)) {
            assertEquals(MainActivity.class.getName(), first.getComponent().getClassName());
            assertNull(second);
            return;
        }
        // the most recent start comes first
        assertEquals(WebViewActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("亲子阅读周末营招募", first.getStringExtra("title"));
        // The expected url is news_link with "&from=1" appended.
        assertEquals("http://h/pages/article.html?id=10019&from=1", first.getStringExtra("url"));
        assertEquals("10019", first.getStringExtra("id"));
        assertEquals(MainActivity.class.getName(), second.getComponent().getClassName());
    }

    @Test
    public void openedNotificationOpensMainAndTheArticleUnlessItsIdIsZero() {
        // Each pass empties its started intents inside assertOpened, so the NO_ARTICLE pass sees
        // only its own starts.
        for (String extras : new String[]{ARTICLE, NO_ARTICLE}) {
            push("cn.jpush.android.intent.NOTIFICATION_OPENED", new Intent().putExtra("cn.jpush.android.EXTRA", extras));
            assertOpened(extras);
        }
    }

    @Test
    public void vendorChannelClickOpensTheSameFromNExtras() {
        for (String extras : new String[]{ARTICLE, NO_ARTICLE}) {
            // The vendor message nests the same payload as n_extras, so this entry point is held
            // to the same outcome. OpenClickActivity must also finish itself.
            String message = "{\"msg_id\":\"m1\",\"rom_type\":1,\"n_title\":\"t\",\"n_content\":\"c\",\"n_extras\":" + extras + "}";
            OpenClickActivity activity = Robolectric.buildActivity(OpenClickActivity.class,
                    new Intent().putExtra("JMessageExtra", message)).setup().get();
            assertTrue(activity.isFinishing());
            assertOpened(extras);
        }
    }
}
