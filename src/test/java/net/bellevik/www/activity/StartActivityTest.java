/*
 * Drives the launch screen under Robolectric against the local test server. On a first launch an
 * agreement dialog opens that cannot be cancelled. Declining it stacks a second non-cancellable
 * notice on top, with no login flag saved and no screen started. Accepting sets the flag, starts
 * MainActivity and finishes. A second launch in the same test skips straight to MainActivity.
 */
package net.bellevik.www.activity;

import android.app.Dialog;
import android.widget.TextView;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.utils.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() {
        // Starts the shared test server, or reuses it, before any activity is built.
        TestSupport.server();
    }

    @Test
    public void firstRunNeedsTheAgreementAndLaterRunsSkipIt() {
        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        assertFalse(shadowOf(agreement).isCancelable());
        assertEquals(first.getString(R.string.start_dialog), ((TextView) agreement.findViewById(R.id.tv_content)).getText().toString());

        // Declining leaves the agreement showing underneath, so both dialogs are open at once.
        agreement.findViewById(R.id.tv_not).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing() && agreement.isShowing());
        assertFalse(shadowOf(notice).isCancelable());
        assertFalse(ShareUtils.getLogined());
        // Nothing has been started yet: declining must not leave the launch screen.
        assertNull(shadowOf(first).getNextStartedActivity());
        notice.findViewById(R.id.tv_know).performClick();
        assertFalse(notice.isShowing());

        agreement.findViewById(R.id.tv_ok).performClick();
        assertTrue(ShareUtils.getLogined());
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // The flag saved by the accept above is what lets this launch skip the agreement.
        StartActivity later = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
        // No dialog was created by the second launch, so the latest one is still the notice from
        // the first run.
        assertEquals(notice, ShadowDialog.getLatestDialog());
    }
}
