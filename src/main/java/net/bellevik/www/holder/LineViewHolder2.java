/*
 * Inflates the fixed line_item2 layout; setData binds nothing from the item.
 */
package net.bellevik.www.holder;

import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.bellevik.www.R;
import net.bellevik.www.bean.ArticleListBean;

public class LineViewHolder2  extends BaseViewHolder<ArticleListBean.DataBean> {



    public LineViewHolder2(ViewGroup parent) {
        super( parent,R.layout.line_item2);

    }

    @Override
    public void setData(ArticleListBean.DataBean data) {


    }
}
