/*
 * Stand-in for the EasyRecyclerView library (not served by any registry here): the row holder that
 * RecyclerArrayAdapter binds with setData.
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder<M> extends RecyclerView.ViewHolder {
    /**
     * Set by the adapter that created this holder.
     */
    RecyclerArrayAdapter<?> adapter;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder(ViewGroup parent, int layoutRes) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    public void setData(M data) {
    }

    protected <T extends View> T $(int id) {
        return itemView.findViewById(id);
    }

    protected Context getContext() {
        return itemView.getContext();
    }

    /**
     * The adapter position less the adapter's headers.
     */
    protected int getDataPosition() {
        return getAdapterPosition() - adapter.getHeaderCount();
    }
}
