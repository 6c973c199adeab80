package net.bellevik.www.holder;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.bellevik.www.R;
import net.bellevik.www.app.App;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.glide.ImageUtils;
import net.bellevik.www.view.RoundImageView;

/**
 * Binds an article to the digital-news row: the small image through the skin-aware loader with the
 * application context, and the title. The title is set to an empty string when it is empty, so
 * recycled rows carry no old title. data.resources must be non-null.
 */
public class DigitalNewsViewHolder extends BaseViewHolder<ArticleListBean.DataBean> {

    private TextView tvTitle;
    private RoundImageView ivPic;

    public DigitalNewsViewHolder(ViewGroup parent) {
        super(parent, R.layout.digital_news_item);
        tvTitle = $(R.id.tv_title);
        ivPic = $(R.id.iv_pic);
    }

    @Override
    public void setData(ArticleListBean.DataBean data) {

        ImageUtils.loadImage(App.getApp(), data.resources.smallImg, ivPic );
        if (!TextUtils.isEmpty(data.title)) {
            tvTitle.setText(data.title);
        } else {
            tvTitle.setText("");
        }
    }
}
