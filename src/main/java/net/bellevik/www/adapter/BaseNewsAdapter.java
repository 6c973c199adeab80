/*
 * Turns a feed of article items into rows for a RecyclerArrayAdapter, using twelve layouts.
 * getViewType reads each item's numeric type and maps it to a view-type constant.
 * OnCreateViewHolder then builds the holder for that constant, so the two switches must be changed
 * together when a layout is added or removed. The noBlack flag is fixed at construction and passed
 * only to the holders before TOP.
 */
package net.bellevik.www.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.security.InvalidParameterException;

import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.holder.BannerViewHolder;
import net.bellevik.www.holder.BigPicViewHoldere;
import net.bellevik.www.holder.HotTitleNewsViewHolder;
import net.bellevik.www.holder.HotViewHolder;
import net.bellevik.www.holder.LineViewHolder;
import net.bellevik.www.holder.LineViewHolder2;
import net.bellevik.www.holder.LittlePicViewHoldere;
import net.bellevik.www.holder.MniPicViewHoldere;
import net.bellevik.www.holder.TitleNewsViewHolder;
import net.bellevik.www.holder.TopTitleNewsViewHolder;
import net.bellevik.www.holder.TopicViewHolder;
import net.bellevik.www.holder.VideoPicViewHoldere;

public class BaseNewsAdapter extends RecyclerArrayAdapter<ArticleListBean.DataBean> {
    /**
     * Each constant equals the item type code it is chosen for, so code 3 gives MNI_PIC (3). TITLE
     * (0) is also the fallback for codes with no case.
     */
    private static final int LITTLE_PIC = 1;
    private static final int TITLE = 0;
    private static final int BIG_PIC = 2;
    private static final int MNI_PIC = 3;
    private static final int VIDEO = 4;
    private static final int TOPIC = 5;
    private static final int BANNER = 6;
    private static final int TOP = 7;
    private static final int HOT = 8;
    private static final int LINE = 9;
    private static final int HOT_TITLE = 10;
    private static final int LINE2 = 11;
    /**
     * Stays false when the one-argument constructor is used, so every holder that takes the flag
     * then gets false.
     */
    private boolean noBlack;

    public BaseNewsAdapter(Context context,boolean noBlack) {
        super(context);
        this.noBlack = noBlack;
    }

    public BaseNewsAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type outside 0 to 11 reaches the default branch, which throws
        // InvalidParameterException rather than returning a null holder.
        switch (viewType) {
            case TITLE:
                return new TitleNewsViewHolder(parent,noBlack);
            case LITTLE_PIC:
                return new LittlePicViewHoldere(parent,noBlack);
            case BIG_PIC:
                return new BigPicViewHoldere(parent,noBlack);
            case MNI_PIC:
                return new MniPicViewHoldere(parent,noBlack);
            case VIDEO:
                return new VideoPicViewHoldere(parent,noBlack);
            case TOPIC:
                return new TopicViewHolder(parent,noBlack);
            case BANNER:
               return new BannerViewHolder(parent,noBlack);
            // The holders from TOP onward do not take the noBlack flag.
            case TOP:
               return new TopTitleNewsViewHolder(parent);
            case HOT:
                return new HotTitleNewsViewHolder(parent);
            case LINE:
                return new LineViewHolder(parent);
            case HOT_TITLE:
                return new HotViewHolder(parent);
            case LINE2:
                return new LineViewHolder2(parent);
           default:
               throw new InvalidParameterException();
        }
    }


    @Override
    public int getViewType(int position) {
        // Codes 1 to 11 map one to one. Code 0, negative codes and anything above 11 fall through
        // to TITLE, so an item with type 12 is drawn as a plain title row.
        ArticleListBean.DataBean data = getItem(position);
        // 扩展后的type:
        // 1:普通列表  2:大图列表  3:三小图  4：视频列表 5:专题列表
        switch (data.type) {
            case 1:
                return LITTLE_PIC;
            case 2:
                return BIG_PIC;
            case 3:
                return MNI_PIC;
            case 4:
                return VIDEO;
            case 5:
                return TOPIC;
            case 6:
                return BANNER;
            case 7:
                return TOP;
            case 8:
                return HOT;
            case 9:
                return LINE;
            case 10:
                return HOT_TITLE;
            case 11:
                return LINE2;
        }
        return TITLE;
    }


}
