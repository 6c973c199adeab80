/*
 * Shows the media entries of one post as picture cells, each a SubDynamicPicHolder.
 */
package net.bellevik.www.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.bellevik.www.bean.DynamicListBean;
import net.bellevik.www.holder.dynamic.SubDynamicPicHolder;

public class DynamicPicAdapter extends RecyclerArrayAdapter<DynamicListBean.DataBean.MediaeBean> {
    /**
     * Set once in the constructor, so every holder this adapter creates receives the same value,
     * whatever its position.
     */
    private final int count;

    public DynamicPicAdapter(Context context, int count) {
        super(context);
        this.count = count;
    }

    @Override
    public BaseViewHolder<DynamicListBean.DataBean.MediaeBean> OnCreateViewHolder(ViewGroup parent, int viewType) {
        // The post's image count is forwarded to each holder as its size.
        return new SubDynamicPicHolder(parent, count);
    }
}
