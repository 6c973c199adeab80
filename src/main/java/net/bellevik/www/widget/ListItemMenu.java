/*
 * Builds its content in code: a vertical white list of two centred text items, each reporting a
 * fixed index to one listener. Callers choose setSingle or setDouble before showing the menu to
 * hide or show the delete item; the copy item is always shown.
 */
package net.bellevik.www.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Long-press menu on a comment: "复制" (0) alone, or "复制" and "删除" (1). It dismisses itself
 * after a choice.
 */
public class ListItemMenu extends PopupWindow {
    private final TextView tvDelete;
    private OnClickListener onClickListener;

    public interface OnClickListener {
        void onClick(int whichOne);
    }

    public ListItemMenu(int width, int height, Context context) {
        super(width, height);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.parseColor("#FFFFFF"));
        content.addView(item(context, "复制", 0));
        // Only the delete item is kept in a field, because only its visibility changes.
        tvDelete = item(context, "删除", 1);
        content.addView(tvDelete);
        setContentView(content);
        // A non-null background drawable, together with outside-touchable and focusable, lets a
        // touch outside the popup or the back key dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private TextView item(Context context, String text, final int whichOne) {
        TextView textView = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setText(text);
        textView.setOnClickListener(v -> {
            // The popup is already dismissed when the listener runs.
            dismiss();
            if (onClickListener != null) {
                onClickListener.onClick(whichOne);
            }
        });
        return textView;
    }

    public void setSingle() {
        tvDelete.setVisibility(View.GONE);
    }

    public void setDouble() {
        tvDelete.setVisibility(View.VISIBLE);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
