/*
 * Highlights and forwards touches on MyURLSpan links in a TextView, handing them to
 * LongClickableLinkMovementMethod. On ACTION_DOWN it looks for the link under the touched
 * character, sets find on a hit, adds a BackgroundColorSpan over the link and forwards the event.
 * MOVE, UP and CANCEL are forwarded only while find is set, and UP or CANCEL also remove the
 * highlight, cancel the pending long click and reset find. Only a DOWN that hits a link returns
 * true, so the view takes the rest of the gesture only in that case.
 */
package net.bellevik.www.span.listener;

import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.bellevik.www.span.MyURLSpan;

public class ClickableTextViewMentionLinkOnTouchListener implements View.OnTouchListener {


    /**
     * Carries a DOWN hit over to the later events of the same gesture; it is cleared only on UP or
     * CANCEL while set.
     */
    private boolean find = false;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        TextView widget = (TextView) view;
        Layout layout = widget.getLayout();
        // Without a layout no offset can be computed, so the touch is left unhandled.
        if (layout == null) return false;
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        int line = layout.getLineForVertical(y);
        // A touch beyond the end of the text on a line still maps to an offset near the line end,
        // which is why the width check below is needed.
        int off = layout.getOffsetForHorizontal(line, x);
        int start, end;
        SpannableString spanText = SpannableString.valueOf(widget.getText());
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                MyURLSpan[] link = spanText.getSpans(0, spanText.length(), MyURLSpan.class);
                start = end = 0;
                for (MyURLSpan span : link) {
                    int spanStart = spanText.getSpanStart(span);
                    int spanEnd = spanText.getSpanEnd(span);
                    // Both ends are inclusive, so an offset equal to the span end still counts;
                    // the first matching span wins.
                    if (spanStart <= off && off <= spanEnd) {
                        start = spanStart;
                        end = spanEnd;
                        find = true;
                        break;
                    }
                }
                find &= (layout.getLineWidth(line) >= x);
                if (find) {
                    LongClickableLinkMovementMethod.getInstance().onTouchEvent(widget, spanText, motionEvent);
                    spanText.setSpan(new BackgroundColorSpan(0XFFE9E9E9), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    widget.setText(spanText);
                }
                return find;
            case MotionEvent.ACTION_MOVE:
                if (find) {
                    LongClickableLinkMovementMethod.getInstance().onTouchEvent(widget, spanText, motionEvent);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (find) {
                    LongClickableLinkMovementMethod.getInstance().onTouchEvent(widget, spanText, motionEvent);
                    LongClickableLinkMovementMethod.getInstance().removeLongClickCallback();
                    BackgroundColorSpan[] spans = spanText.getSpans(0, spanText.length(), BackgroundColorSpan.class);
                    // Removes every BackgroundColorSpan in the text, not only the one added on
                    // DOWN.
                    for (BackgroundColorSpan backgroundColorSpan : spans) spanText.removeSpan(backgroundColorSpan);
                    widget.setText(spanText);
                    find = false;
                }
                break;
        }
        // MOVE, UP and CANCEL never consume the event.
        return false;
    }
}
