package net.bellevik.www.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * The app's video player, the standard JiaoZi player. Full screen makes a copy through the
 * (Context) constructor.
 */
public class MyVideoPlayer extends JZVideoPlayerStandard {

    /**
     * The full-screen copy is built through this constructor.
     */
    public MyVideoPlayer(Context context) {
        super(context);
    }

    /**
     * XML inflation uses this constructor.
     */
    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
