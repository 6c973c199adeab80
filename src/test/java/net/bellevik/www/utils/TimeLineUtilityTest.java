/*
 * Turns a feed string with a #topic#, an @mention and a web address into spans through
 * TimeLineUtility and checks each MyURLSpan's text and URL. The spanned text is then shown in a
 * TextView on a GovernmentActivity with ClickableTextViewMentionLinkOnTouchListener. Synthetic
 * touches on the topic check that a press held past the long-press timeout starts nothing, while a
 * quick tap starts DynamicSearchActivity with the topic word. Native graphics mode gives the
 * TextView a real layout to take touch positions from.
 */
package net.bellevik.www.utils;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import net.bellevik.www.activity.DynamicSearchActivity;
import net.bellevik.www.activity.GovernmentActivity;
import net.bellevik.www.span.MyURLSpan;
import net.bellevik.www.span.listener.ClickableTextViewMentionLinkOnTouchListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeLineUtilityTest {

    private static void touch(TextView view, int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // MotionEvent.obtain takes the event from a shared pool, so it is recycled once
        // dispatched.
        event.recycle();
    }

    @Test
    public void topicTapOpensTheSearchForTheWordAndAHeldPressDoesNot() {
        String text = "去看 #春天# 吧 @小明 http://www.example.com/a";
        Spanned spanned = TimeLineUtility.convertNormalStringToSpannableString(text, TimeLineUtility.TimeLineStatus.FEED);
        List<String> urls = new ArrayList<>();
        for (MyURLSpan span : spanned.getSpans(0, spanned.length(), MyURLSpan.class)) {
            urls.add(text.substring(spanned.getSpanStart(span), spanned.getSpanEnd(span)) + "=" + span.getURL());
        }
        // getSpans gives no set order, so the list is sorted before it is compared with the
        // expected string.
        urls.sort(null);
        assertEquals("[#春天#=com.zheblog.weibo.topic://#春天#, @小明=com.zheblog.weibo.at://小明, "
                + "http://www.example.com/a=http://www.example.com/a]", urls.toString());

        GovernmentActivity activity = Robolectric.buildActivity(GovernmentActivity.class).setup().get();
        TextView content = new TextView(activity);
        content.setText(spanned);
        content.setOnTouchListener(new ClickableTextViewMentionLinkOnTouchListener());
        activity.setContentView(content);
        // Idling lets the view lay out, so getLayout below has a layout to measure.
        shadowOf(activity.getMainLooper()).idle();
        Layout layout = content.getLayout();
        float x = layout.getPrimaryHorizontal(text.indexOf("春"));
        // At the x of "春" and two pixels above the first baseline, the touch lands inside the
        // topic span's glyphs.
        float y = layout.getLineBaseline(0) - 2;

        touch(content, MotionEvent.ACTION_DOWN, x, y);
        // Waiting 100 ms past the long-press timeout between down and up makes this a held press,
        // after which no activity may have started.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(content, MotionEvent.ACTION_UP, x, y);
        assertNull(shadowOf(activity).getNextStartedActivity());

        touch(content, MotionEvent.ACTION_DOWN, x, y);
        touch(content, MotionEvent.ACTION_UP, x, y);
        // A down and an up with no time between them count as a tap. The started intent carries
        // the word without its # marks.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DynamicSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("春天", intent.getStringExtra("word"));
    }
}
