/*
 * Binds an article title to the hot-title row and makes the whole row open the article in
 * WebViewActivity. The title is cleared when empty. The click listener is replaced on every bind,
 * so a recycled row opens the item it currently shows.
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

public class HotTitleNewsViewHolder extends BaseViewHolder<ArticleListBean.DataBean> {


    private TextView tvTitle;

    public HotTitleNewsViewHolder(ViewGroup parent) {
        super(parent, R.layout.hot_title_news_item);
        tvTitle = $(R.id.tv_title);

    }

    @Override
    public void setData(ArticleListBean.DataBean data) {

        if (!TextUtils.isEmpty(data.title)) {
            tvTitle.setText(data.title);
        } else {
            tvTitle.setText("");
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("title", data.title);
                // "&from=1" is appended to the stored url as is, and the id is passed as a string.
                intent.putExtra("url", data.url + "&from=1");
                intent.putExtra("id", "" + data.id);
                getContext().startActivity(intent);
            }
        });

    }
}
