/*
 * Shows a feed of dynamic posts and picks one of four holder kinds from the MIME type of each
 * post's first media entry. Every holder reports clicks to this adapter. The adapter passes them
 * on to one outer listener set through setOnClickListener, so that listener can be set or replaced
 * after the holders already exist.
 */
package net.bellevik.www.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

import net.bellevik.www.bean.DynamicListBean;
import net.bellevik.www.holder.dynamic.BaseDynamicHolder;
import net.bellevik.www.holder.dynamic.DynamicPicHolder;
import net.bellevik.www.holder.dynamic.DynamicTextHolder;
import net.bellevik.www.holder.dynamic.DynamicTransHolder;
import net.bellevik.www.holder.dynamic.DynamicVideoHolder;

public class DynamicAdapter extends RecyclerArrayAdapter<DynamicListBean.DataBean> implements BaseDynamicHolder.OnItemClickListener {

    private static final int MIME_TYPE_PIC = 1;
    private static final int MIME_TYPE_VIDEO = 2;
    private static final int MIME_TYPE_TRANS = 3;
    private static final int MIME_TYPE_TEXT = 4;

    public DynamicAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        // Only the first media entry counts, so a post whose first entry is a JPEG shows as a
        // picture post even if later entries are videos. A null or empty list, or an unlisted type
        // such as "image/png", falls back to the text layout.
        List<DynamicListBean.DataBean.MediaeBean> data = getItem(position).mediae;
        if (data != null && data.size() > 0) {
            switch (data.get(0).type) {
                case "video/mp4":
                    return MIME_TYPE_VIDEO;
                case "image/jpeg":
                    return MIME_TYPE_PIC;
                case "application/blog+json":
                    return MIME_TYPE_TRANS;
            }
        }
        return MIME_TYPE_TEXT;
    }

    @Override
    public BaseViewHolder<DynamicListBean.DataBean> OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every branch registers this adapter as the holder's listener. Any unmatched view type
        // gets a text holder instead of failing.
        switch (viewType) {
            case MIME_TYPE_PIC:
                return new DynamicPicHolder(parent).setOnClickListener(this);
            case MIME_TYPE_VIDEO:
                return new DynamicVideoHolder(parent).setOnClickListener(this);
            case MIME_TYPE_TRANS:
                return new DynamicTransHolder(parent).setOnClickListener(this);
        }
        return new DynamicTextHolder(parent).setOnClickListener(this);
    }

    private OnItemClickListener onClickListener;

    /**
     * The click is dropped silently when no outer listener has been set.
     */
    @Override
    public void click(View v, DynamicListBean.DataBean bean, int index) {
        if (onClickListener != null) {
            onClickListener.click(v, bean, index);
        }
    }

    public void setOnClickListener(OnItemClickListener listener) {
        onClickListener = listener;
    }


    public interface OnItemClickListener {
        void click(View v, DynamicListBean.DataBean bean, int index);
    }
}
