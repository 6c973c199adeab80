/*
 * Shows a data item's imgCollection as an auto-looping carousel with a circle indicator, advancing
 * every 5000 ms. Tapping any page opens WebViewActivity for the item's own url, title and id. The
 * inner ImageAdapter is non-static, so it reads the holder's noBlack flag and context. When
 * noBlack is set it loads every page in colour; otherwise the pages follow the gray skin rule.
 */
package net.bellevik.www.holder;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.indicator.CircleIndicator;

import java.util.Arrays;
import java.util.List;

import net.bellevik.www.R;
import net.bellevik.www.activity.WebViewActivity;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.glide.ImageUtils;

public class BannerViewHolder extends BaseViewHolder<ArticleListBean.DataBean> {

    private Banner banner;
    /**
     * Defaults to false when the one-argument constructor is used, so pages then go through the
     * skin-aware loader.
     */
    private boolean noBlack;

    public BannerViewHolder(ViewGroup parent) {
        super(parent, R.layout.banner_item);
        banner = $(R.id.banner);


        banner.isAutoLoop(true);


        banner.setLoopTime(5000);

    }

    public BannerViewHolder(ViewGroup parent, boolean noBlack) {
        super(parent, R.layout.banner_item);
        this.noBlack = noBlack;
        banner = $(R.id.banner);


        banner.isAutoLoop(true);


        banner.setLoopTime(5000);

    }

    @Override
    public void setData(ArticleListBean.DataBean data) {

        // imgCollection must be non-null, and so must resources. Each bind installs a new adapter
        // and a new click listener built from the current item.
        banner.setAdapter(new ImageAdapter(Arrays.asList(data.resources.imgCollection)))
                .setIndicator(new CircleIndicator(getContext()))
                .setOnBannerListener((imageUrl, position) -> {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("title",  data.title);
                    // "&from=1" is appended to the url string as it stands, with no check of
                    // whether it already has a query.
                    intent.putExtra("url",  data.url + "&from=1");
                    intent.putExtra("id",  "" + data.id);
                    getContext().startActivity(intent);
                });
    }


    public class ImageAdapter extends BannerAdapter<String, ImageAdapter.ImageHolder> {

        public ImageAdapter(List<String> datas) {
            super(datas);
        }

        @Override
        public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
            // ImageUtils casts holder.itemView to ImageView, so the root of deatil_image_item must
            // be an ImageView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.deatil_image_item, parent, false);
            return new ImageHolder(view);
        }


        @Override
        public void onBindView(ImageHolder holder, String data, int position, int size) {

            if (noBlack) {
                ImageUtils.loadImageNoBlack(getContext(), data, holder.itemView);
            } else {
                ImageUtils.loadImage(getContext(), data, holder.itemView);
            }


        }

        /**
         * Holds only the inflated item view, which onBindView uses directly.
         */
        public class ImageHolder extends RecyclerView.ViewHolder {
            public ImageHolder(View view) {
                super(view);

            }
        }
    }

}
