/*
 * Shows NewsCommentListBean entries, building a CommendListHolder for every row whatever its
 * position or view type, so no view-type mapping is needed.
 */
package net.bellevik.www.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.bellevik.www.bean.NewsCommentListBean;
import net.bellevik.www.holder.CommendListHolder;

public class CommendListAdapter extends RecyclerArrayAdapter<NewsCommentListBean.DataBean> {

    public CommendListAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommendListHolder(parent);
    }
}
