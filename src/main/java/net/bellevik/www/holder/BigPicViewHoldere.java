/*
 * Binds an article to the big-picture row. The row shows the large image, the title, the source, a
 * read count and the publish time. Optional fields hide their views when they are empty, so a
 * recycled row does not show stale text. The image is loaded with the application context, so the
 * activity exceptions in loadImage never match; the colour depends only on noBlack and the current
 * skin.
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

public class BigPicViewHoldere extends BaseViewHolder<ArticleListBean.DataBean> {

    private TextView tvTitle;
    private TextView tvFrom;
    private TextView tvCount;
    private TextView tvTime;
    private RoundImageView ivPic;
    /**
     * False unless the two-argument constructor passes true; when true, the image is always loaded
     * in colour.
     */
    private boolean noBlack;

    public BigPicViewHoldere(ViewGroup parent) {
        super(parent, R.layout.big_pic_item);
        tvTitle = $(R.id.tv_title);
        tvFrom = $(R.id.tv_from);
        tvCount = $(R.id.tv_count);
        tvTime = $(R.id.tv_time);
        ivPic = $(R.id.iv_pic);
    }

    public BigPicViewHoldere(ViewGroup parent, boolean noBlack) {
        super(parent, R.layout.big_pic_item);
        this.noBlack = noBlack;
        tvTitle = $(R.id.tv_title);
        tvFrom = $(R.id.tv_from);
        tvCount = $(R.id.tv_count);
        tvTime = $(R.id.tv_time);
        ivPic = $(R.id.iv_pic);
    }

    @Override
    public void setData(ArticleListBean.DataBean data) {
        if (noBlack) {
            // data.resources must be non-null here.
            ImageUtils.loadImageNoBlack(App.getApp(), data.resources.bigImg, ivPic );
        } else {
            ImageUtils.loadImage(App.getApp(), data.resources.bigImg, ivPic );
        }

        // An empty title clears the text a recycled view held for a previous article.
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
        // Counts below -200 hide the view; for example, -201 is hidden, while -200 shows "-200 阅读"
        // and 0 shows "0 阅读".
        if (data.readCnt < -200) {
            tvCount.setVisibility(View.GONE);
        } else {
            tvCount.setText(data.readCnt + " 阅读");
            tvCount.setVisibility(View.VISIBLE);
        }
        // Visibility is set on both branches, so a row recycled from an item with a time hides it
        // again when the time is empty.
        if (!TextUtils.isEmpty(data.pubTime)) {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(data.pubTime);
        } else {
            tvTime.setVisibility(View.GONE);

        }
    }
}
