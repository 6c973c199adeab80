/*
 * Opens two screens that use the shared header and checks its title, action text and back button.
 * On GovernmentActivity the title reads "政务", the action view is gone and back finishes the
 * screen. On MyInviteCodeActivity the action reads "输入邀请码" and opens a dialog containing et_code
 * without closing the screen, while back still finishes it.
 */
package net.bellevik.www.widget;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.activity.GovernmentActivity;
import net.bellevik.www.activity.MyInviteCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HeadLayoutTest {

    @Test
    public void backAndActionClicksReachTheScreen() {
        // TestSupport.server() is called before either activity is built; the invite screen shows
        // a progress dialog during setup, which the test waits out below.
        TestSupport.server();
        GovernmentActivity government = Robolectric.buildActivity(GovernmentActivity.class).setup().get();
        assertEquals("政务", ((TextView) government.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, government.findViewById(R.id.tv_caozuo).getVisibility());
        government.findViewById(R.id.ll_back).performClick();
        assertTrue(government.isFinishing());

        MyInviteCodeActivity invite = Robolectric.buildActivity(MyInviteCodeActivity.class).setup().get();
        // Right after setup the latest dialog is the progress one. The test waits for it to hide
        // so that loading is done before the action view is read and clicked.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil(() -> !progress.isShowing());
        TextView action = invite.findViewById(R.id.tv_caozuo);
        assertEquals("输入邀请码", action.getText().toString());
        action.performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input.isShowing());
        // The newest dialog must now be the input dialog, identified by its et_code field.
        assertNotNull(input.findViewById(R.id.et_code));
        assertFalse(invite.isFinishing());
        invite.findViewById(R.id.ll_back).performClick();
        assertTrue(invite.isFinishing());
    }
}
