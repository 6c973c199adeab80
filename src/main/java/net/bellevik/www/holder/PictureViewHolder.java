/*
 * Binds an article to a single-picture row with its title, source, read count and publish time.
 * The picture is the first entry of imgCollection when there is one, and smallImg otherwise. On
 * each bind the text views are either set or cleared or hidden, so a recycled row keeps nothing
 * from the last article.
 */
package net.bellevik.www.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.bellevik.www.R;
import net.bellevik.www.app.App;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.glide.ImageUtils;
import net.bellevik.www.view.RoundImageView;

public class PictureViewHolder extends BaseViewHolder<ArticleListBean.DataBean> {
    private TextView tvTitle;
    private TextView tvFrom;
    private TextView tvCount;
    private TextView tvTime;
    private RoundImageView ivPic;

    public PictureViewHolder(ViewGroup parent){
        super(parent, R.layout.pic_pic_item);
        tvTitle = $(R.id.tv_title);
        tvFrom = $(R.id.tv_from);
        tvCount = $(R.id.tv_count);
        tvTime = $(R.id.tv_time);
        ivPic = $(R.id.iv_pic);
    }

    @Override
    public void setData(ArticleListBean.DataBean data) {
        // resources must be non-null here; only imgCollection is checked. For an array of three
        // URLs, index 0 is shown and the other two are not used.
        if (data.resources.imgCollection != null && data.resources.imgCollection.length > 0) {
            ImageUtils.loadImage(App.getApp(), data.resources.imgCollection[0], ivPic);
        } else {
            ImageUtils.loadImage(App.getApp(), data.resources.smallImg, ivPic);
        }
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

        // Unlike the other article holders, this holder always shows the count and applies no
        // lower-bound check.
        tvCount.setText(data.readCnt + " 阅读");


        if (!TextUtils.isEmpty(data.pubTime)) {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(data.pubTime);

        } else {
            tvTime.setVisibility(View.GONE);
        }

    }
}
