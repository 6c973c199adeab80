/*
 * Adds a 10 dp top gap above the first two adapter positions of a RecyclerView and leaves all
 * other items without an offset.
 */
package net.bellevik.www.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class Decoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // Also matches NO_POSITION (-1), which is less than 2.
        if (pos < 2) {
            outRect.top = SystemUtils.dp2px(view.getContext(), 10);
        }
    }
}
