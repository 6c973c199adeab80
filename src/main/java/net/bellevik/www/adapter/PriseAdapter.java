/*
 * Shows the users who liked a dynamic post as round avatars, one cell per liker.
 */
package net.bellevik.www.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.bellevik.www.R;
import net.bellevik.www.bean.DynamicListBean;
import net.bellevik.www.glide.ImageUtils;

public class PriseAdapter extends RecyclerArrayAdapter<DynamicListBean.DataBean.LikerListBean> {
    public PriseAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder<DynamicListBean.DataBean.LikerListBean> OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent);
    }

    /**
     * Static nested, so it holds no reference to the adapter.
     */
    static class ViewHolder extends BaseViewHolder<DynamicListBean.DataBean.LikerListBean> {

        ImageView imageView;

        public ViewHolder(ViewGroup parent) {
            super(parent, R.layout.dynamic_prise_item);
            // No child view is looked up, so the root of dynamic_prise_item must itself be an
            // ImageView; any other root type makes this cast throw ClassCastException when the
            // holder is created.
            imageView = (ImageView) itemView;
        }

        @Override
        public void setData(DynamicListBean.DataBean.LikerListBean bean) {
            // Reads the avatar through bean.user, so each liker entry needs a non-null user.
            ImageUtils.loadRoundImage(getContext(), bean.user.avatar, imageView, 3);
        }
    }
}
