/*
 * Binds a topic list entry to the same topic tile layout used for articles: it loads the entry's
 * img and shows its name.
 */
package net.bellevik.www.holder;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.bellevik.www.R;
import net.bellevik.www.app.App;
import net.bellevik.www.bean.TopicListBean;
import net.bellevik.www.glide.ImageUtils;
import net.bellevik.www.view.RoundImageView;

public class TopicViewMainHolder extends BaseViewHolder<TopicListBean.DataBean> {
    private TextView tvTitle ;
    private RoundImageView ivPic ;

    public TopicViewMainHolder(ViewGroup parent){
        super(parent, R.layout.topic_item);
        tvTitle = $(R.id.tv_title);
        ivPic = $(R.id.iv_pic);
    }

    @Override
    public void setData(TopicListBean.DataBean data) {

        // An empty img is overwritten in the bean with a fixed string before loading.
        if(TextUtils.isEmpty(data.img)){
            data.img="sss";
        }
        ImageUtils.loadImage(App.getApp(), data.img, ivPic);
        // An empty name leaves the title text as it was.
        if (!TextUtils.isEmpty(data.name)) {
            tvTitle.setText(data.name);
        }
    }
}
