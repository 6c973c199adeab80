/*
 * Handles touches on a TextView so that only MyURLSpan links react. A down on a link schedules a
 * long click after the system timeout, and an up before that clicks the link. The pending runnable
 * and the flag are fields of one shared static instance, so only one gesture is tracked at a time
 * across every text view that uses it. A touch is reported as handled only when it is over a link.
 */
package net.bellevik.www.span.listener;

import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import net.bellevik.www.span.MyURLSpan;

/**
 * Clicks the MyURLSpan under a tap. A press held past the long-press timeout is a long click on
 * the text view instead, and the span is not clicked.
 */
public class LongClickableLinkMovementMethod extends LinkMovementMethod {
    /**
     * Shared by every caller and made on the first getInstance call.
     */
    private static LongClickableLinkMovementMethod sInstance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable longClick;
    private boolean longClicked;

    public static LongClickableLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LongClickableLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        MyURLSpan span = getSpan(widget, buffer, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels a long click left over from an earlier gesture before a new one starts.
                removeLongClickCallback();
                longClicked = false;
                if (span != null) {
                    longClick = () -> {
                        longClicked = true;
                        widget.performLongClick();
                    };
                    handler.postDelayed(longClick, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Sliding off the link cancels the pending long click, and sliding back onto it
                // does not schedule it again.
                if (span == null) removeLongClickCallback();
                break;
            case MotionEvent.ACTION_UP:
                removeLongClickCallback();
                // Once the long click has fired, the up only ends the gesture. With a 500 ms
                // timeout, a 300 ms tap clicks the link.
                if (span != null && !longClicked) span.onClick(widget);
                break;
            default:
                // Cancel and every other action drop the pending long click.
                removeLongClickCallback();
        }
        return span != null;
    }

    public void removeLongClickCallback() {
        if (longClick != null) {
            handler.removeCallbacks(longClick);
            longClick = null;
        }
    }

    private MyURLSpan getSpan(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) return null;
        // Converts the touch into text layout coordinates by removing padding and adding scroll. A
        // touch at x 120 with 20 left padding and no scroll gives 100.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        // Nearest character offset on that line, so a touch right of a line's end maps near that
        // end and can still hit a span there.
        int off = layout.getOffsetForHorizontal(line, x);
        MyURLSpan[] spans = buffer.getSpans(off, off, MyURLSpan.class);
        // When spans overlap, the first one returned is used.
        return spans.length > 0 ? spans[0] : null;
    }
}
