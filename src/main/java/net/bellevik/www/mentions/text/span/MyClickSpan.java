/*
 * Clickable span that paints its text in a color fixed at construction and underlines it only if
 * asked; clicking it does nothing.
 */
package net.bellevik.www.mentions.text.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 *
 * 自定义点击事件
 */

public class MyClickSpan extends ClickableSpan {

    private int color;
    private boolean isUnderline;

    public MyClickSpan(int color, boolean isUnderline) {
        this.color = color;
        this.isUnderline = isUnderline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(isUnderline);
    }

    @Override
    public void onClick(View widget) {
    }

}
