/*
 * Inflates layout_head into itself and keeps the three views it drives. Callers set the title and
 * action text and attach click listeners through these methods, or reach the action view directly
 * through getCaozuoView.
 */
package net.bellevik.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bellevik.www.R;

/**
 * Title bar of the secondary screens: back area (ll_back), centred title and an optional
 * right-hand action (tv_caozuo), hidden until setCaozuo.
 */
public class HeadLayout extends FrameLayout {
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvCaozuo;

    public HeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the inflated views children of this FrameLayout, so findViewById
        // finds them right after.
        LayoutInflater.from(context).inflate(R.layout.layout_head, this, true);
        llBack = findViewById(R.id.ll_back);
        tvTitle = findViewById(R.id.tv_title);
        tvCaozuo = findViewById(R.id.tv_caozuo);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void ivClick(View.OnClickListener listener) {
        llBack.setOnClickListener(listener);
    }

    public void setCaozuo(String caozuo) {
        tvCaozuo.setText(caozuo);
        // Setting text is what shows the action; this class never hides it again, so callers use
        // getCaozuoView for that.
        tvCaozuo.setVisibility(VISIBLE);
    }

    public void caozuoClick(View.OnClickListener listener) {
        tvCaozuo.setOnClickListener(listener);
    }

    public TextView getCaozuoView() {
        return tvCaozuo;
    }
}
