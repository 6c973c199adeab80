/*
 * Binds an article to a topic tile: its big image goes in a rounded view with its title beneath.
 * The noBlack flag, fixed when the holder is built, chooses the image loader.
 */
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

public class TopicViewHolder extends BaseViewHolder<ArticleListBean.DataBean> {
    private TextView tvTitle;
    private RoundImageView ivPic;
    /**
     * Stays false unless the two-argument constructor sets it; false selects loadImage over
     * loadImageNoBlack.
     */
    private boolean noBlack;

    public TopicViewHolder(ViewGroup parent) {
        super(parent, R.layout.topic_item);
        tvTitle = $(R.id.tv_title);
        ivPic = $(R.id.iv_pic);
    }
    public TopicViewHolder(ViewGroup parent, boolean noBlack) {
        super(parent, R.layout.topic_item);
        this.noBlack=noBlack;
        tvTitle = $(R.id.tv_title);
        ivPic = $(R.id.iv_pic);
    }

    @Override
    public void setData(ArticleListBean.DataBean data) {

        // resources must be non-null here. An empty bigImg is overwritten in the bean with a fixed
        // non-empty string before loading, so the bean keeps that change.
        if(TextUtils.isEmpty(data.resources.bigImg)){
            data.resources.bigImg="sss";
        }
        if (noBlack){
            ImageUtils.loadImageNoBlack(App.getApp(), data.resources.bigImg, ivPic);
        }
        else {
            ImageUtils.loadImage(App.getApp(), data.resources.bigImg, ivPic);
        }

        // An empty title clears the text a recycled view held for a previous article.
        if (!TextUtils.isEmpty(data.title)) {
            tvTitle.setText(data.title);
        } else {
            tvTitle.setText("");
        }
    }
}
