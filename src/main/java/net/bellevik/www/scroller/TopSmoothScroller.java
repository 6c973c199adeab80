/*
 * Smooth scroller for RecyclerView that, both horizontally and vertically, stops with the target
 * item lined up against the start edge of the list.
 */
package net.bellevik.www.scroller;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 *
 * 自定义滚动scroller，这里能让item滚动到顶部
 */

public class TopSmoothScroller extends LinearSmoothScroller {

    public TopSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

}
