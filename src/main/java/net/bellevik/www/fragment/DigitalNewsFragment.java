/*
 * Configures the shared list fragment for digital news: rows use DigitalNewsViewHolder in a
 * vertical linear layout, and a tap opens the article in the web view with &from=1 appended to its
 * url. No request is made in this class; the factory only stores the class id as a string argument
 * under classesId.
 */
package net.bellevik.www.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.bellevik.www.activity.WebViewActivity;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.holder.DigitalNewsViewHolder;

public class DigitalNewsFragment extends ActivityFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Stores the id as a string under the same key the news list uses; no video flag is set.
     */
    public static DigitalNewsFragment getInstance(int classesId) {
        DigitalNewsFragment basePage = new DigitalNewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("classesId", "" + classesId);
        basePage.setArguments(bundle);
        return basePage;
    }

    @Override
    public BaseViewHolder getHolder(ViewGroup parent) {
        return new DigitalNewsViewHolder(parent);
    }

    @Override
    public LinearLayoutManager getLayoutManager() {
        // Vertical and not reversed, so rows run top to bottom.
        return new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The click listener is set only after super.onActivityCreated has run, and it depends on
        // adapter being non-null at that point.
        super.onActivityCreated(savedInstanceState);
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // getItem returns the typed row at the tapped position. Unlike the news list, this
                // tap stores no history before opening the article.
                ArticleListBean.DataBean dataBean = adapter.getItem(position);
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", dataBean.title);
                intent.putExtra("url", dataBean.url + "&from=1");
                intent.putExtra("id", "" + dataBean.id);
                startActivity(intent);
            }
        });
    }
}
