/*
 * Shows ArticleListBean entries in a grid, one DiscoverHolder per article. When attached, it
 * installs a span lookup that gives the slot right after the last article a span of 2, while each
 * article keeps a span of 1.
 */
package net.bellevik.www.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.holder.DiscoverHolder;

public class DiscoverAdapter extends RecyclerArrayAdapter<ArticleListBean.DataBean> {

    public DiscoverAdapter(Context context) {
        super(context);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == getCount() ? 2 : 1;
            }
        });
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new DiscoverHolder(parent);
    }
}
