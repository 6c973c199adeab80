/*
 * Maps the current skin name from skin-support to a colour resource and applies it to the tab
 * indicator and the selected tab text. applySkin runs once from the constructor and again whenever
 * the skin library calls it through SkinCompatSupportable.
 */
package net.bellevik.www.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.flyco.tablayout.SlidingTabLayout;

import net.bellevik.www.R;

import skin.support.utils.SkinPreference;
import skin.support.widget.SkinCompatSupportable;

/**
 * A flyco SlidingTabLayout whose indicator and selected tab text take the current skin's colour.
 */
public class SkinSlidingTabLayout extends SlidingTabLayout implements SkinCompatSupportable {

    public SkinSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Applying here gives the right colour before the first draw, without waiting for a skin
        // change.
        applySkin();
    }

    @Override
    public void applySkin() {
        int id;
        // Any name other than blue or gray falls back to R.color.main.
        switch (SkinPreference.getInstance().getSkinName()) {
            case "blue":
                id = R.color.main_blue;
                break;
            case "gray":
                id = R.color.main_gray;
                break;
            default:
                id = R.color.main;
                break;
        }
        int color = ContextCompat.getColor(getContext(), id);
        setIndicatorColor(color);
        setTextSelectColor(color);
    }
}
