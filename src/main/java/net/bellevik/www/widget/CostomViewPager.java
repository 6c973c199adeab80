/*
 * Holds a flag that makes the pager neither intercept nor consume touches, so children still
 * receive them but drags never move pages.
 */
package net.bellevik.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off; pages then change only through setCurrentItem.
 */
public class CostomViewPager extends ViewPager {
    private boolean noScroll;

    public CostomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The flag starts false, so swiping works until setNoScroll(true) is called; while it is
        // set, ViewPager's drag handling is skipped entirely.
        return !noScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !noScroll && super.onInterceptTouchEvent(ev);
    }
}
