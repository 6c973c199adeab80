/*
 * Binds a text-only post: it adds nothing to the shared binding except its own layout.
 */
package net.bellevik.www.holder.dynamic;

import android.view.ViewGroup;

import net.bellevik.www.R;
import net.bellevik.www.bean.DynamicListBean;

public class DynamicTextHolder extends BaseDynamicHolder {

    public DynamicTextHolder(ViewGroup parent) {
        super(parent, R.layout.dynamic_text_item);

    }

    @Override
    public void setData(DynamicListBean.DataBean dataBean) {
        super.setData(dataBean);

    }
}
