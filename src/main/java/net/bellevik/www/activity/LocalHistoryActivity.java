/*
 * Lists locally stored reading history, with the last stored entry first, and opens a tapped
 * article in WebViewActivity. getData rebuilds the adapter from the string ShareUtils returns.
 * Clicking the error view calls getData again.
 */
package net.bellevik.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.bellevik.www.R;
import net.bellevik.www.adapter.BaseNewsAdapter;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.utils.FormatTranlate;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.widget.HeadLayout;

/**
 * 本地历史记录
 */
public class LocalHistoryActivity extends BaseActivity {

    private HeadLayout headMain;
    private EasyRecyclerView recyclerView;
    private BaseNewsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_his_layout);
        initView();
        getData();
    }

    private void initView() {
        headMain = findViewById(R.id.head_main);
        recyclerView = findViewById(R.id.recyclerView);
        headMain.setTitle("历史记录");
        headMain.ivClick(v -> finish());
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setRefreshingColorResources(R.color.main);
        adapter = new BaseNewsAdapter(this, true);
        recyclerView.setAdapterWithProgress(adapter);

        adapter.setNoMore(R.layout.view_nomore);
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                adapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                getData();
            }
        });

        //item点击
        adapter.setOnItemClickListener(position -> {
            // position indexes getAllData, which holds the reversed history list, so the tapped
            // row maps to the same bean it displays.
            ArticleListBean.DataBean bean = adapter.getAllData().get(position);
            Intent intent = new Intent(LocalHistoryActivity.this, WebViewActivity.class);
            intent.putExtra("title", bean.title);
            // Appends from=1 as an extra query parameter to the stored url.
            intent.putExtra("url", bean.url + "&from=1");
            intent.putExtra("id", bean.id + "");
            startActivity(intent);
        });
    }

    public void getData() {
        String hisList = ShareUtils.getHisList();
        // Clearing first means repeated calls, such as from the error click, replace the list
        // instead of appending to it.
        adapter.clear();
        // A missing string, or one without "[", counts as no history, so an empty list is added
        // instead of parsing.
        if (TextUtils.isEmpty(hisList) || !hisList.contains("[")) {
            List<ArticleListBean.DataBean> dataBeans = new ArrayList<>();
            adapter.addAll(dataBeans);
        } else {
            List<ArticleListBean.DataBean> dataBeans = FormatTranlate.String2HisList(hisList);
            // Reversed so the entry stored last appears at the top; for example, stored A, B, C
            // shows as C, B, A.
            Collections.reverse(dataBeans);
            adapter.addAll(dataBeans);
        }
    }
}
