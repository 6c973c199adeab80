/*
 * Inflates the fixed hot_item layout; setData binds nothing from the item.
 */
package net.bellevik.www.holder;

import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.bellevik.www.R;
import net.bellevik.www.bean.ArticleListBean;

public class HotViewHolder  extends BaseViewHolder<ArticleListBean.DataBean> {



    public HotViewHolder(ViewGroup parent) {
        super( parent,R.layout.hot_item );

    }

    @Override
    public void setData(ArticleListBean.DataBean data) {


    }
}
