/*
 * Checks that the share callback screen is declared exported, so another app can start it, and
 * that it finishes itself as soon as it is set up.
 */
package net.bellevik.www.ddshare;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DDShareActivityTest {

    @Test
    public void dingTalkCallbackReachesTheExportedScreen() throws Exception {
        // The component is named by explicit package and class, the way an outside app addresses
        // it.
        ComponentName name = new ComponentName("net.bellevik.www", "net.bellevik.www.ddshare.DDShareActivity");
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0);
        assertTrue(info.exported);
        DDShareActivity activity = Robolectric.buildActivity(DDShareActivity.class, new Intent().setComponent(name)).setup().get();
        // The screen ends right after setup, leaving nothing on screen.
        assertTrue(activity.isFinishing());
    }
}
