/*
 * Binds a video post: after the shared binding, it shows a thumbnail from the first media url. A
 * tap opens PlayVideoActivity with that url as "path". A long press broadcasts a save request
 * whose action depends on the hosting activity.
 */
package net.bellevik.www.holder.dynamic;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.bellevik.www.R;
import net.bellevik.www.activity.DynamicSearchActivity;
import net.bellevik.www.activity.PlayVideoActivity;
import net.bellevik.www.bean.DynamicListBean;
import net.bellevik.www.glide.ImageUtils;

public class DynamicVideoHolder extends BaseDynamicHolder implements View.OnLongClickListener {
    private ImageView imageView = $(R.id.iv_main);

    public DynamicVideoHolder(ViewGroup parent) {
        super(parent, R.layout.dynamic_video_item);
    }

    @Override
    public void setData(DynamicListBean.DataBean dataBean) {
        super.setData(dataBean);
        DynamicListBean.DataBean.MediaeBean mediaeBean = dataBean.mediae.get(0);
        ImageUtils.loadImageDetailBlack(getContext(), mediaeBean.url, imageView);
        // The tag keeps the bound url so onLongClick reads the url of the post shown now.
        imageView.setTag(mediaeBean.url);
        imageView.setOnLongClickListener(this);
        imageView.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), PlayVideoActivity.class);
            intent.putExtra("path", mediaeBean.url);
            getContext().startActivity(intent);
        });
    }

    @Override
    public boolean onLongClick(View v) {
        String path = (String) imageView.getTag();
        // In DynamicSearchActivity the action is "saveVideoOnActivity"; in any other context it is
        // "saveVideo". Returning true consumes the long press, so no tap follows.
        if (getContext() instanceof DynamicSearchActivity) {
            getContext().sendBroadcast(new Intent("saveVideoOnActivity").putExtra("path", path));
        } else {
            getContext().sendBroadcast(new Intent("saveVideo").putExtra("path", path));
        }
        return true;
    }
}
