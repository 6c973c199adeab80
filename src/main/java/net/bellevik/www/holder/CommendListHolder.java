/*
 * Binds a news comment's content and add time to the two text views of a comment row.
 */
package net.bellevik.www.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.bellevik.www.R;
import net.bellevik.www.bean.NewsCommentListBean;

public class CommendListHolder extends BaseViewHolder<NewsCommentListBean.DataBean> {

    private TextView tvTime;
    private TextView tvContent;


    public CommendListHolder(ViewGroup parent) {
        super(parent, R.layout.comment_item);
        tvTime = $(R.id.tv_time);
        tvContent = $(R.id.tv_content);


    }

    @Override
    public void setData(NewsCommentListBean.DataBean data) {
        tvContent.setText(data.content);
        tvTime.setText(data.addTime);
    }
}
