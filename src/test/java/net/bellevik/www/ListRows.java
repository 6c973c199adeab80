package net.bellevik.www;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jude.easyrecyclerview.EasyRecyclerView;

import net.bellevik.www.bean.ArticleListBean;

import java.util.ArrayList;
import java.util.List;

/** Reading and tapping the rows of the app's article lists. */
public final class ListRows {
    private ListRows() {
    }

    /** Scrolls the row at this adapter position into view and taps it. */
    public static void click(EasyRecyclerView list, int position) {
        row(list, position).performClick();
    }

    /** The row at this adapter position, scrolled into view. */
    public static View row(EasyRecyclerView list, int position) {
        RecyclerView recyclerView = list.getRecyclerView();
        recyclerView.scrollToPosition(position);
        // scrollToPosition only requests a layout. The view holder exists only after the main
        // looper has run that layout, so the code waits for it instead of reading it at once.
        TestSupport.waitUntil(() -> recyclerView.findViewHolderForAdapterPosition(position) != null);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts a row shows. */
    public static String texts(View row) {
        StringBuilder texts = new StringBuilder();
        collect(row, texts);
        return texts.toString();
    }

    /** The texts the last row (the list's footer) shows. */
    public static String footer(EasyRecyclerView list) {
        // The last adapter position counts the footer row. On an empty adapter this asks for
        // position -1, and the wait times out.
        return texts(row(list, list.getRecyclerView().getAdapter().getItemCount() - 1));
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            // Texts are joined with no separator, so "ab" then "c" reads the same as "a" then
            // "bc".
            texts.append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** "id:type" of each article the list holds. */
    public static List<String> articles(List<ArticleListBean.DataBean> data) {
        List<String> rows = new ArrayList<>();
        for (ArticleListBean.DataBean bean : data) {
            rows.add(bean.id + ":" + bean.type);
        }
        return rows;
    }
}
