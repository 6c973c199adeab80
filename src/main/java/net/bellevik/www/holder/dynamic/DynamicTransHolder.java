/*
 * Binds a post that shares another post. After the shared binding, it fetches the shared post's
 * detail from the url in its first media entry. It then shows that post's author avatar in the
 * cover view and its content in the title view.
 */
package net.bellevik.www.holder.dynamic;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import net.bellevik.www.R;
import net.bellevik.www.bean.DynamicDetailBean;
import net.bellevik.www.bean.DynamicListBean;
import net.bellevik.www.glide.ImageUtils;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ThreadPoolManager;

public class DynamicTransHolder extends BaseDynamicHolder {
    private ImageView ivCover = $(R.id.iv_cover);
    private TextView tvTitle = $(R.id.tv_content2);

    public DynamicTransHolder(ViewGroup parent) {
        super(parent, R.layout.dynamic_trans_item);

    }

    @Override
    public void setData(DynamicListBean.DataBean dataBean) {
        // Another post's shared avatar and text go first, so a failed fetch leaves none of them.
        if (dataBean != this.dataBean) {
            Glide.with(getContext()).clear(ivCover);
            tvTitle.setText("");
        }
        super.setData(dataBean);
        // The post needs at least one media entry; the first entry's url is requested as is.
        DynamicListBean.DataBean.MediaeBean mediaeBean = dataBean.mediae.get(0);
        getData(mediaeBean.url);
    }

    private void getData(String url) {
        // The post bound now, kept so the reply can be checked against the holder's post when it
        // comes.
        DynamicListBean.DataBean bean = dataBean;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Each bind starts a request; a reply that lands after the holder was rebound to
                // another post is dropped.
                String response = MyOkhttp.get(url);

                Activity activity = (Activity) getContext();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reference comparison: the reply is applied only if the holder still
                            // shows the very same post object.
                            if (bean != dataBean) {
                                return;
                            }
                            DataUtils.checkData(response, new DataUtils.CheckDataListener() {
                                @Override
                                public void success(String data,String message) {
                                    DynamicDetailBean dynamicDetailBean = new Gson().fromJson(data, DynamicDetailBean.class);
                                    // The avatar loads only when the detail has an author, but the
                                    // title is set either way.
                                    if (dynamicDetailBean.data.author != null) {
                                        ImageUtils.loadImage(getContext(), dynamicDetailBean.data.author.avatar, ivCover);
                                    }
                                    tvTitle.setText(dynamicDetailBean.data.content);
                                }

                                @Override
                                public void fail(String message) {

                                }

                                @Override
                                public void nul() {

                                }
                            });

                        }
                    });

                }

            }
        });

    }
}
