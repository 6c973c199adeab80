/*
 * Shows a paged, pull-to-refresh list of articles for the class id passed in the "classesId" extra
 * and opens a tapped article in WebViewActivity. getData requests 20 items starting at page*20 on
 * a pool thread, then updates the adapter on the UI thread. The adapter's load-more callback and
 * the refresh gesture both call getData, and refresh first resets page to 0. page goes up only
 * after a non-empty batch, so an empty result or a failure leaves the next request pointed at the
 * same offset.
 */
package net.bellevik.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;

import net.bellevik.www.R;
import net.bellevik.www.adapter.BaseNewsAdapter;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.widget.HeadLayout;

import okhttp3.FormBody;

public class MoreNewsActivity extends BaseActivity implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private HeadLayout headMain;
    private EasyRecyclerView recyclerView;
    /**
     * Zero-based index of the next page to request. It also tells getData whether to clear the
     * list first, which happens when it is 0.
     */
    private int page = 0;

    private BaseNewsAdapter adapter;
    private String classesId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_his_layout);
        classesId = getIntent().getStringExtra("classesId");
        initView();
        getData(Contast.articleList);
    }

    private void initView() {
        headMain = findViewById(R.id.head_main);
        recyclerView = findViewById(R.id.recyclerView);

        headMain.setTitle("更多热搜");
        headMain.ivClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setRefreshingColorResources(R.color.main);

        adapter = new BaseNewsAdapter(this);
        recyclerView.setAdapterWithProgress(adapter);
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_nomore);
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                // Once the error view shows, load-more is switched back on so it can be retried.
                adapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                // Tapping the error view retries the same page, because page did not advance after
                // the failure.
                onMoreShow();
            }
        });

        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ArticleListBean.DataBean dataBean = adapter.getAllData().get(position);
                Intent intent = new Intent(MoreNewsActivity.this, WebViewActivity.class);
                intent.putExtra("title", dataBean.title);
                // The suffix is joined with '&', so it forms a query parameter only when the
                // article URL already has a query string.
                intent.putExtra("url", dataBean.url+"&from=1");
                intent.putExtra("id", dataBean.id + "");
                startActivity(intent);
            }
        });

        recyclerView.setRefreshListener(this);
    }

    protected void getData(String url) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Offset is page times the fixed page size of 20; page 2, for example, requests
                // items 40 to 59.
                FormBody.Builder build = HttpUtils.getBuild().add("start", String.valueOf(page * 20))
                        .add("limit", "20")
                        .add("classId", classesId);
                String post = MyOkhttp.get(url, build.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String json, String msg) {
                                ArticleListBean articleListBean = new Gson().fromJson(json, ArticleListBean.class);
                                if (articleListBean != null && articleListBean.data != null && articleListBean.data.size() > 0) {
                                    // The first page replaces the list, so a refresh does not
                                    // leave the old rows above the new ones.
                                    if (page == 0) {
                                        adapter.clear();
                                    }
                                    adapter.addAll(articleListBean.data);
                                    page++;
                                } else {
                                    if (page == 0) {
                                        adapter.clear();
                                    }
                                    // An empty batch is still passed to the adapter so it learns
                                    // this load finished with nothing new, and page is not
                                    // advanced.
                                    adapter.addAll(new ArrayList<>());
                                }
                            }

                            @Override
                            public void fail(String msg) {
                                ToastUtils.toast(msg);
                                if (page == 0) {
                                    adapter.clear();
                                }
                                // After a failed or empty response, load-more is paused so it does
                                // not fire again until the user retries from the error view.
                                adapter.pauseMore();
                            }

                            @Override
                            public void nul() {
                                if (page == 0) {
                                    adapter.clear();
                                }
                                adapter.pauseMore();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onMoreShow() {
        getData(Contast.articleList);
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onRefresh() {
        // Resetting page makes the next successful response clear the list and start again from
        // offset 0.
        page = 0;
        getData(Contast.articleList);
    }
}
