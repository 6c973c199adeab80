/*
 * Binds an article to the item_person row. The title goes into the name view, the publish time
 * into the sign view, and the small image into the face view through the skin-aware loader. Each
 * bind logs the data position under the "ViewHolder" tag.
 */
package net.bellevik.www.holder;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.bellevik.www.R;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.glide.ImageUtils;

public class BaseNewsViewHolder extends BaseViewHolder<ArticleListBean.DataBean> {
    private TextView mTv_name;
    private TextView mTv_sign;
    private ImageView mImg_face;

    public BaseNewsViewHolder( ViewGroup parent) {
        super( parent,R.layout.item_person );

        mTv_name=$( R.id.person_name );
        mTv_sign=$( R.id.person_sign );
        mImg_face=$( R.id.person_face );

    }

    @Override
    public void setData(ArticleListBean.DataBean data) {
        Log.i( "ViewHolder","position"+getDataPosition() );
        mTv_name.setText( data.title );
        mTv_sign.setText( data.pubTime );

        // data.resources is dereferenced without a check, so it must be non-null.
        ImageUtils.loadImage( getContext(),data.resources.smallImg,mImg_face );
    }
}
