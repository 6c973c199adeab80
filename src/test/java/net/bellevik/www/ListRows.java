package net.bellevik.www;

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
        RecyclerView recyclerView = list.getRecyclerView();
        recyclerView.scrollToPosition(position);
        TestSupport.waitUntil(() -> recyclerView.findViewHolderForAdapterPosition(position) != null);
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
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
