package net.bellevik.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout that leaves a gesture to its child once it has moved sideways past the
 * touch slop, so horizontal drags in the web page are not taken as a pull to refresh.
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {
    private final int touchSlop;
    private float downX;
    private boolean declined;

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // Each gesture starts undecided.
                declined = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once declined, the rest of the gesture stays with the child, even if the finger
                // returns near downX. Only moves within the slop reach the refresh logic.
                if (declined || Math.abs(ev.getX() - downX) > touchSlop) {
                    declined = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
