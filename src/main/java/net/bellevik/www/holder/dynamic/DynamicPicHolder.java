/*
 * Binds a post that has images: after the shared binding, it lays out the images in a grid that
 * does not scroll, with a column count picked from the number of images. Tapping an image opens
 * ImageDetailActivity with every image url of the post and the tapped index, so the viewer can
 * page from there.
 */
package net.bellevik.www.holder.dynamic;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;

import net.bellevik.www.R;
import net.bellevik.www.activity.ImageDetailActivity;
import net.bellevik.www.adapter.DynamicPicAdapter;
import net.bellevik.www.bean.DynamicListBean;

public class DynamicPicHolder extends BaseDynamicHolder {
    private EasyRecyclerView rvMain = $(R.id.rv_main);

    public DynamicPicHolder(ViewGroup parent) {
        super(parent, R.layout.dynamic_pic_item);
    }

    @Override
    public void setData(DynamicListBean.DataBean dataBean) {
        super.setData(dataBean);
        // The span count of 1 given here is replaced by the switch below.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        int size = dataBean.mediae.size();
        // 1 image gets one column, and 2 or 4 get two, so four form a 2x2 block; every other
        // count, 0 included, gets three. For example, 5 images make rows of 3 and 2.
        switch (size) {
            case 1: {
                layoutManager.setSpanCount(1);
                break;
            }
            case 2:
            case 4: {
                layoutManager.setSpanCount(2);
                break;
            }
            default: {
                layoutManager.setSpanCount(3);
                break;
            }
        }
        rvMain.setLayoutManager(layoutManager);
        // The image count goes to the adapter along with the items.
        DynamicPicAdapter adapter = new DynamicPicAdapter(getContext(), dataBean.mediae.size());
        rvMain.setAdapter(adapter);
        adapter.addAll(dataBean.mediae);
        // The url list is built at tap time from the post this bind received.
        adapter.setOnItemClickListener(position -> {
            ArrayList<String> list = new ArrayList<>();
            for (DynamicListBean.DataBean.MediaeBean mediaeBean : dataBean.mediae) {
                list.add(mediaeBean.url);
            }
            getContext().startActivity(new Intent(getContext(), ImageDetailActivity.class)
                    .putExtra("pos", position)
                    .putStringArrayListExtra("imgs", list));
        });
    }
}
