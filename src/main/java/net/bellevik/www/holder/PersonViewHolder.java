/*
 * Binds an article to a person row: the title goes to the name view, the publish time to the sign
 * view and the small image to the face view. It logs the data position on each bind.
 */
package net.bellevik.www.holder;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.bellevik.www.R;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.glide.ImageUtils;

public class PersonViewHolder extends BaseViewHolder<ArticleListBean.DataBean> {
    private TextView mTv_name;
    private TextView mTv_sign;
    private ImageView mImg_face;

    public PersonViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_person);
        mTv_name = $(R.id.person_name);
        mTv_sign = $(R.id.person_sign);
        mImg_face = $(R.id.person_face);
    }

    @Override
    public void setData(final ArticleListBean.DataBean bean) {
        Log.i("ViewHolder", "position" + getDataPosition());
        mTv_name.setText(bean.title);
        mTv_sign.setText(bean.pubTime);
        // resources must be non-null here. An empty smallImg is overwritten in the bean itself
        // with a fixed string before loading, so the bean stays changed after this bind.
        if (TextUtils.isEmpty(bean.resources.smallImg)) {
            bean.resources.smallImg = "adsjask";
        }
        ImageUtils.loadImage(getContext(), bean.resources.smallImg, mImg_face);
    }
}
