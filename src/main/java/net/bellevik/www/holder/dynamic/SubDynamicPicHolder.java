/*
 * Sizes and loads one image cell of a post's image grid. The image count given at construction
 * sets the size: one image gets a 230dp square, two or four get 166dp high cells, and any other
 * count gets 100dp high cells. Outside the single case, only the height is set, so the grid
 * decides the width.
 */
package net.bellevik.www.holder.dynamic;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.bellevik.www.R;
import net.bellevik.www.bean.DynamicListBean;
import net.bellevik.www.glide.ImageUtils;
import net.bellevik.www.utils.ScreenUtils;

public class SubDynamicPicHolder extends BaseViewHolder<DynamicListBean.DataBean.MediaeBean> {
    /**
     * The number of images in the post; it is fixed per holder and uses the same breaks as
     * DynamicPicHolder's column counts.
     */
    private final int size;

    public SubDynamicPicHolder(ViewGroup parent, int size) {
        super(parent, R.layout.item_pic_item);
        this.size = size;
    }

    @Override
    public void setData(DynamicListBean.DataBean.MediaeBean mediaeBean) {
        switch (size) {
            case 1: {
                itemView.getLayoutParams().height = ScreenUtils.dp2px(getContext(), 230);
                itemView.getLayoutParams().width = ScreenUtils.dp2px(getContext(), 230);
                // TextUtils.isEmpty is true for both null and an empty url, and either one is
                // replaced by a fixed non-empty string before loading.
                ImageUtils.loadImage(getContext(), TextUtils.isEmpty(mediaeBean.url) ? "sss" : mediaeBean.url, itemView, 230);
                break;
            }
            case 2:
            case 4: {
                itemView.getLayoutParams().height = ScreenUtils.dp2px(getContext(), 166);
                ImageUtils.loadImage(getContext(), TextUtils.isEmpty(mediaeBean.url) ? "sss" : mediaeBean.url, itemView, 166);
                break;
            }
            default: {
                itemView.getLayoutParams().height = ScreenUtils.dp2px(getContext(), 100);
                ImageUtils.loadImage(getContext(), TextUtils.isEmpty(mediaeBean.url) ? "sss" : mediaeBean.url, itemView, 100);
                break;
            }
        }

    }
}
