/*
 * Binds an article to a text-only row with its title, source, read count and publish time. On
 * every bind each field is either set or cleared or hidden, so a recycled row never shows the
 * previous article's values.
 */
package net.bellevik.www.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.bellevik.www.R;
import net.bellevik.www.bean.ArticleListBean;

public class TitleNewsViewHolder extends BaseViewHolder<ArticleListBean.DataBean> {
    private TextView tvTitle;
    private TextView tvFrom;
    private TextView tvCount;
    private TextView tvTime;
    private boolean noBlack;

    public TitleNewsViewHolder(ViewGroup parent){
        super(parent, R.layout.title_news_item);
        tvTitle = $(R.id.tv_title);
        tvFrom = $(R.id.tv_from);
        tvCount = $(R.id.tv_count);
        tvTime = $(R.id.tv_time);
    }
    public TitleNewsViewHolder(ViewGroup parent,boolean noBlack){
        super(parent, R.layout.title_news_item);
        this.noBlack=noBlack;
        tvTitle = $(R.id.tv_title);
        tvFrom = $(R.id.tv_from);
        tvCount = $(R.id.tv_count);
        tvTime = $(R.id.tv_time);
    }

    @Override
    public void setData(ArticleListBean.DataBean data) {
        // An empty title clears the text a recycled view held for a previous article.
        if (!TextUtils.isEmpty(data.title)) {
            tvTitle.setText(data.title);
        } else {
            tvTitle.setText("");
        }
        // An empty source or publish time is hidden with GONE rather than blanked, so the view
        // takes no space in the row.
        if (!TextUtils.isEmpty(data.source)) {
            tvFrom.setVisibility(View.VISIBLE);

            tvFrom.setText(data.source);
        } else {
            tvFrom.setVisibility(View.GONE);
        }
        // Counts below -200 hide the view: -201 hides it, while 0 shows "0 阅读". The else branch
        // makes the view visible again, because a recycled row may have hidden it.
        if(data.readCnt<-200){
            tvCount.setVisibility(View.GONE);
        }else{
            tvCount.setText(data.readCnt + " 阅读");
            tvCount.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(data.pubTime)) {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(data.pubTime);

        } else {
            tvTime.setVisibility(View.GONE);
        }
    }
}
