/*
 * Binds one entry of a ranked hot-title list. A normal entry shows its 1-based position and its
 * title in black. An entry whose type is -5 shows a dot and a fixed label in gray instead.
 */
package net.bellevik.www.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.bellevik.www.R;
import net.bellevik.www.bean.ArticleListBean;

public class TopTitleHolder extends BaseViewHolder<ArticleListBean.DataBean> {
    private TextView tvRank;
    private TextView tvName;

    public TopTitleHolder(ViewGroup parent) {
        super(parent, R.layout.hot_title_news_item2);
        tvRank = $(R.id.tv_rank);
        tvName = $(R.id.tv_name);
    }

    @Override
    public void setData(ArticleListBean.DataBean data) {
        if (data.type == -5) {//更多
            tvRank.setText(" · ");
            tvName.setText("更多热搜 >");
            tvName.setTextColor(getContext().getResources().getColor(R.color.gray3));

        } else {
            // The rank comes from the adapter position, not from the data: position 0 shows "1"
            // and position 4 shows "5".
            tvRank.setText("" + (getAdapterPosition() + 1));
            tvName.setText(data.title);
            tvName.setTextColor(getContext().getResources().getColor(R.color.black));
        }

    }
}
