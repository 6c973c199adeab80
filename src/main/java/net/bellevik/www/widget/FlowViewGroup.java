/*
 * Builds one TextView chip per string, wrapped in #...# with a rounded grey background, and places
 * the chips in a wrap-around flow. onMeasure and onLayout walk the children with the same rule: a
 * chip starts a new line when it is not first on its line and would pass the available width.
 * Chips and lines are both 8dp apart. The two methods must keep that rule identical, or chips
 * would be placed where they were not measured.
 */
package net.bellevik.www.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Topic chips laid out left to right, wrapping onto a new line when a row is full. A tap
 * reports the chip's position in the data.
 */
public class FlowViewGroup extends ViewGroup {
    private List<String> data = new ArrayList<>();
    private OnClickListener onClickListener;
    private final int spacing;

    public interface OnClickListener {
        void onClick(int position);
    }

    public FlowViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(8);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        // The list is kept by reference and returned as-is by getData; each call removes and
        // rebuilds every chip.
        this.data = data;
        removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            // A final copy of the index for the lambda, so each chip reports its own position.
            final int position = i;
            TextView chip = new TextView(getContext());
            chip.setText("#" + data.get(i) + "#");
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            chip.setTextColor(Color.parseColor("#333333"));
            chip.setPadding(dp(12), dp(5), dp(12), dp(5));
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#F2F2F2"));
            background.setCornerRadius(dp(14));
            chip.setBackground(background);
            chip.setOnClickListener(v -> {
                if (onClickListener != null) {
                    onClickListener.onClick(position);
                }
            });
            addView(chip);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The available width excludes padding; an UNSPECIFIED spec sets no limit, so every chip
        // stays on the first line.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // x > 0 keeps a chip wider than the row on a line of its own instead of leaving an
            // empty line. Example with 300px available and 8px spacing: chips of 120 and 150 end
            // at 120 and 278, and x becomes 286; a third chip of 40 wraps because 286 + 40 > 300.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                y += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth();
            // The width is taken before spacing is added, so the gap after a line's last chip is
            // not counted.
            usedWidth = Math.max(usedWidth, x);
            x += spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // Height is the finished lines plus the last line; resolveSize then applies the parent's
        // EXACTLY or AT_MOST limit.
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (x > 0 && x + width > maxWidth) {
                y += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + width, top + height);
            x += width + spacing;
            lineHeight = Math.max(lineHeight, height);
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
