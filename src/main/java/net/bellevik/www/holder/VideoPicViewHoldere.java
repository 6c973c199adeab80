/*
 * Binds an article to a video row: a video player in list mode with a cover thumbnail, plus the
 * title, source, read count and publish time. The cover and the video are applied only when
 * resources exists and the string in question is non-empty. The cover goes through
 * loadImageNoBlack or loadImage, depending on the flag fixed when the holder is built. On every
 * bind each text field is either set or hidden.
 */
package net.bellevik.www.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.bellevik.www.R;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.glide.ImageUtils;
import net.bellevik.www.widget.MyVideoPlayer;

import cn.jzvd.JZVideoPlayer;

public class VideoPicViewHoldere extends BaseViewHolder<ArticleListBean.DataBean> {
    private TextView tvTitle;
    private TextView tvFrom;
    private TextView tvCount;
    private TextView tvTime;
    private MyVideoPlayer videoPlayer;
    /**
     * Stays false unless the two-argument constructor sets it; only the cover image loader reads
     * it.
     */
    private boolean noBlack;

    public VideoPicViewHoldere(ViewGroup parent) {
        super(parent, R.layout.video_item);
        tvTitle = $(R.id.tv_title);
        tvFrom = $(R.id.tv_from);
        tvCount = $(R.id.tv_count);
        tvTime = $(R.id.tv_time);
        videoPlayer = $(R.id.video_player);
    }
    public VideoPicViewHoldere(ViewGroup parent, boolean noBlack) {
        super(parent, R.layout.video_item);
        this.noBlack=noBlack;
        tvTitle = $(R.id.tv_title);
        tvFrom = $(R.id.tv_from);
        tvCount = $(R.id.tv_count);
        tvTime = $(R.id.tv_time);
        videoPlayer = $(R.id.video_player);
    }

    @Override
    public void setData(ArticleListBean.DataBean data) {

        // The scale type is set on every bind before any image loads, so the cover fills the
        // thumbnail bounds and is cropped to them.
        videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (data.resources != null) {
            if (!TextUtils.isEmpty(data.resources.videoCover)) {
                if (noBlack){
                    ImageUtils.loadImageNoBlack(getContext(), data.resources.videoCover,
                            videoPlayer.thumbImageView);
                }
                else {
                    ImageUtils.loadImage(getContext(), data.resources.videoCover,
                            videoPlayer.thumbImageView);
                }

            }
            if (!TextUtils.isEmpty(data.resources.video)) {
                // The player is set up in the list window mode given by
                // JZVideoPlayer.SCREEN_WINDOW_LIST.
                videoPlayer.setUp(data.resources.video, JZVideoPlayer.SCREEN_WINDOW_LIST);

            }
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
        // Counts below -200 hide the view. Otherwise the number and its suffix are shown, and
        // visibility is restored for recycled rows.
        if(data.readCnt<-200){
            tvCount.setVisibility(View.GONE);
        }else{
            tvCount.setText(data.readCnt + " 阅读");
            tvCount.setVisibility(View.VISIBLE);
        }

        // An empty pubTime hides the time view with GONE, so it takes no space in the row.
        if (!TextUtils.isEmpty(data.pubTime)) {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(data.pubTime);

        } else {
            tvTime.setVisibility(View.GONE);
        }


    }
}
