/*
 * Binds an ArticleListBean.DataBean that describes an activity to a list row. The row shows a
 * thumbnail, a title, a status label and the target and position-count lines. The thumbnail goes
 * through ImageUtils.loadImage, so the gray skin rule applies to it.
 */
package net.bellevik.www.holder;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.bellevik.www.R;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.glide.ImageUtils;
import net.bellevik.www.view.RoundImageView;

public class ActivityViewHolder extends BaseViewHolder<ArticleListBean.DataBean> {

    private  RoundImageView ivPic;
    private  TextView tvStatus;
    private TextView target;
    private  TextView tvStation;
    private  TextView tvTitle;

    public ActivityViewHolder(ViewGroup parent) {
        super(parent, R.layout.news_activity_item);
        ivPic = $( R.id.iv_pic );
        tvStatus = $( R.id.tv_status );
        target = $( R.id.target );
        tvStation = $( R.id.tv_station );
        tvTitle = $( R.id.tv_title );
    }

    @Override
    public void setData(ArticleListBean.DataBean data) {
        // Both resources and smallImg must be non-null before the image is loaded; an empty but
        // non-null string still reaches loadImage.
        if(data.resources!=null&&data.resources.smallImg!=null){
            ImageUtils.loadImage( getContext(), data.resources.smallImg, ivPic );
        }



        // An empty title leaves the title view untouched.
        if (!TextUtils.isEmpty( data.title )) {
            tvTitle.setText( data.title );
        }

        // When activityInfo is null, none of the status, target or position views is updated.
        if (data.activityInfo != null) {
            ArticleListBean.ActivityBean activityInfo = data.activityInfo;
            // States 1, 2 and 3 map to recruiting, in progress and ended; any other value sets no
            // status text.
            switch (activityInfo.state){
                case 1:
                    tvStatus .setText("招募中");
                    break;
                case 2:
                    tvStatus .setText("进行中");
                    break;
                case 3:
                    tvStatus .setText("已结束");
                    break;
            }

            target.setText( "目标："+activityInfo.target );
            // For example, signed = 12 shows "岗位：12人".
            tvStation.setText( "岗位："+activityInfo.signed+"人" );
        }


    }
}
