package net.bellevik.www.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.bellevik.www.R;
import net.bellevik.www.app.App;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.glide.ImageUtils;

/**
 * Binds an article to the discover row, with a title, an optional source and an image. The small
 * image is preferred; the code falls back to the big image, and to null when resources is missing.
 * The image is loaded with the application context, so only the skin setting decides whether it is
 * gray.
 */
public class DiscoverHolder extends BaseViewHolder<ArticleListBean.DataBean> {


     private TextView tvTitle ;
     private TextView tvFrom;
     private ImageView ivPic;


    public DiscoverHolder(ViewGroup parent) {
        super( parent,R.layout.discover_item );

        this.tvTitle =  $(R.id.tv_title);
        this.tvFrom = $(R.id.tv_from);
        this.ivPic = $(R.id.iv_pic);

    }

    @Override
    public void setData(ArticleListBean.DataBean data) {

        // An empty title leaves the previous text in place.
        if (!TextUtils.isEmpty( data.title )) {
            tvTitle.setText( data.title );
        }
        // Visibility is set on both branches, so a recycled row hides the source view again when
        // the source is empty.
        if (!TextUtils.isEmpty( data.source )) {
            tvFrom.setVisibility( View.VISIBLE );
            tvFrom.setText( data.source );
        } else {
            tvFrom.setVisibility( View.GONE );
        }

        if(data.resources!=null&&data.resources.smallImg!=null){
            ImageUtils.loadImage(App.getApp(), data.resources.smallImg, ivPic );
        }else {
            // When resources is null, null is passed, and loadImage turns it into "error"; an
            // empty smallImg is non-null and so does not reach this branch.
            ImageUtils.loadImage(App.getApp(), data.resources != null ? data.resources.bigImg : null, ivPic );
        }





    }
}
