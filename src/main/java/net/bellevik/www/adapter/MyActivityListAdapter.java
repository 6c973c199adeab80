/*
 * Lists JoinActivityListBean entries and binds every row through one holder type,
 * MyActivityListViewHolder, whatever its position or view type.
 */
package net.bellevik.www.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.bellevik.www.bean.JoinActivityListBean;
import net.bellevik.www.holder.MyActivityListViewHolder;

public class MyActivityListAdapter extends RecyclerArrayAdapter<JoinActivityListBean.DataBean> {

    public MyActivityListAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyActivityListViewHolder(parent);
    }

}
