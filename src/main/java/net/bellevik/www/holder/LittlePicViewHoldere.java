/*
 * Binds an article to the small-picture row with the same rules as the big-picture row, but it
 * uses the small image. The image is loaded with the holder's own view context rather than the
 * application context. That lets the DynamicSearchActivity and UserDynamicListActivity exceptions
 * in loadImage take effect when the list sits in one of those screens. Optional text fields hide
 * their views when empty, and noBlack forces a colour image.
 */
package net.bellevik.www.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.bellevik.www.R;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.glide.ImageUtils;
import net.bellevik.www.view.RoundImageView;

public class LittlePicViewHoldere extends BaseViewHolder<ArticleListBean.DataBean> {


    private TextView tvTitle;
    private TextView tvFrom;
    private TextView tvCount;
    private TextView tvTime;
    private RoundImageView ivPic;
    /**
     * False unless the two-argument constructor passes true.
     */
    private boolean noBlack;

    public LittlePicViewHoldere(ViewGroup parent) {
        super(parent, R.layout.little_pic_item);
        tvTitle = $(R.id.tv_title);
        tvFrom = $(R.id.tv_from);
        tvCount = $(R.id.tv_count);
        tvTime = $(R.id.tv_time);
        ivPic = $(R.id.iv_pic);
    }

    public LittlePicViewHoldere(ViewGroup parent, boolean noBlack) {
        super(parent, R.layout.little_pic_item);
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
            // data.resources must be non-null on either branch.
            ImageUtils.loadImageNoBlack(getContext(), data.resources.smallImg, ivPic);
        } else {
            ImageUtils.loadImage(getContext(), data.resources.smallImg, ivPic);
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
        // The same threshold as the big-picture row: -201 hides the count, while -200 and above
        // show "N 阅读".
        if (data.readCnt < -200) {
            tvCount.setVisibility(View.GONE);
        } else {
            tvCount.setText(data.readCnt + " 阅读");
            tvCount.setVisibility(View.VISIBLE);
        }
        // Setting visibility on both branches restores or hides the time view for recycled rows.
        if (!TextUtils.isEmpty(data.pubTime)) {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(data.pubTime);
        } else {
            tvTime.setVisibility(View.GONE);

        }
    }
}
