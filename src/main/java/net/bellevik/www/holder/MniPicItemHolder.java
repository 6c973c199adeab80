/*
 * Binds one image URL string to a rounded image view in a row of the thumbnail grid, choosing
 * between two ImageUtils loaders by a flag fixed when the holder is built.
 */
package net.bellevik.www.holder;

import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import net.bellevik.www.R;
import net.bellevik.www.app.App;
import net.bellevik.www.glide.ImageUtils;
import net.bellevik.www.view.RoundImageView;

public class MniPicItemHolder extends BaseViewHolder<String> {
    private RoundImageView ivPic;
    /**
     * Only the two-argument constructor sets this; the one-argument constructor leaves it false,
     * so setData uses loadImage.
     */
    private boolean noBlack;

    public MniPicItemHolder(ViewGroup parent) {
        super(parent, R.layout.mni_pic_item_item);
        ivPic = $(R.id.iv_pic);
    }

    public MniPicItemHolder(ViewGroup parent,boolean noBlack) {
        super(parent, R.layout.mni_pic_item_item);
        this.noBlack=noBlack;
        ivPic = $(R.id.iv_pic);
    }

    @Override
    public void setData(String data) {
        if (noBlack){
            ImageUtils.loadImageNoBlack(App.getApp(), data, ivPic);
        }else{
            ImageUtils.loadImage(App.getApp(), data, ivPic);
        }

    }
}
