/*
 * Binds an article to a top-title row with its title, source, read count and publish time, and
 * makes the whole row open the article in WebViewActivity. On every bind the text views are either
 * set or hidden, so recycled rows carry nothing over.
 */
package net.bellevik.www.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.bellevik.www.R;
import net.bellevik.www.activity.WebViewActivity;
import net.bellevik.www.bean.ArticleListBean;

public class TopTitleNewsViewHolder extends BaseViewHolder<ArticleListBean.DataBean> {
    private TextView tvTitle ;
    private TextView tvFrom;
    private TextView tvCount ;
    private TextView tvTime;


    public TopTitleNewsViewHolder(ViewGroup parent){
        super(parent, R.layout.top_title_news_item);
        tvTitle = $(R.id.tv_title);
        tvFrom = $(R.id.tv_from);
        tvCount = $(R.id.tv_count);
        tvTime = $(R.id.tv_time);
   }

    @Override
    public void setData(final ArticleListBean.DataBean data) {
        if (!TextUtils.isEmpty(data.title)) {
            tvTitle.setText(data.title);
        } else {
            tvTitle.setText("");
        }
        if (!TextUtils.isEmpty(data.source)) {
            tvFrom.setVisibility(View.VISIBLE);

            tvFrom.setText(data.source);
        } else {
            tvFrom.setVisibility(View.GONE);
        }
        // Counts below -200 hide the view; a count of -200 or more shows the number with its
        // suffix.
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
        // The listener is replaced on each bind, so a tap opens the article bound now and not one
        // captured by an earlier bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("title",data.title);
                // The literal "&from=1" is appended to the url as given, and the numeric id is
                // sent as a string extra.
                intent.putExtra("url",data.url+"&from=1");
                intent.putExtra("id",data.id+"");
                getContext().startActivity(intent);
            }
        });

    }
}
