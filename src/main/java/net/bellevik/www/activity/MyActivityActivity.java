/*
 * Shows the user's own activities as a paged list of 20 entries per page, with pull-to-refresh and
 * automatic loading of the next page at the list's end. Both onRefresh and onMoreShow call
 * getData, which requests one page on a pool thread and handles the reply on the UI thread through
 * DataUtils.checkData. The field page is shared by all of them: it sets the request offset,
 * decides whether the adapter is cleared first, and is advanced only after a non-empty page has
 * been added.
 */
package net.bellevik.www.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;

import net.bellevik.www.R;
import net.bellevik.www.adapter.MyActivityListAdapter;
import net.bellevik.www.bean.JoinActivityListBean;
import net.bellevik.www.utils.ColorUtils;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.widget.HeadLayout;

import okhttp3.FormBody;

/**
 * 我的活动
 */
public class MyActivityActivity extends BaseActivity implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Zero-based count of pages loaded so far; the request offset is page*20, so with page 2
     * getData asks for start=40, limit=20.
     */
    private int page = 0;

    private HeadLayout headMain;
    private EasyRecyclerView rvMain;
    private MyActivityListAdapter myActivityListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_activity_layout);
        //设置状态栏
        ColorUtils.setStatusBar(MyActivityActivity.this, getResources().getColor(R.color.main));
        initView();
    }

    private void initView() {
        headMain = findViewById(R.id.head_main);
        headMain.ivClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headMain.setTitle("我的活动");

        rvMain= findViewById(R.id.recyclerView);
        // Vertical, not reversed, so the first entry returned sits at the top.
        rvMain.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        rvMain.setRefreshingColorResources(R.color.main);

        myActivityListAdapter=new MyActivityListAdapter(this);

        rvMain.setAdapterWithProgress(myActivityListAdapter);
        // Registers this activity as the load-more listener, so reaching the footer calls
        // onMoreShow and fetches the page after the last one loaded.
        myActivityListAdapter.setMore(R.layout.view_more, this);
        // The success branch ends paging by adding an empty list when the server returns no
        // entries.
        myActivityListAdapter.setNoMore(R.layout.view_nomore);
        // Both showing and tapping the error footer call resumeMore, which puts the footer back
        // into its load-more state so the next page can be tried again.
        myActivityListAdapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                myActivityListAdapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                myActivityListAdapter.resumeMore();
            }
        });
        myActivityListAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });

        // A pull-down gesture calls onRefresh, which reloads from the first page.
        rvMain.setRefreshListener(this);

        // The first load goes through onRefresh, so page is 0 and the list is filled from the top.
        onRefresh();
    }


    @Override
    public void onRefresh() {
        // Resetting to 0 makes the next reply clear the list instead of appending to it.
        page=0;
        getData();
    }

    /**
     * 获取活动列表
     */
    private void getData() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder build = HttpUtils.getBuild()
                        .add("start",String.valueOf(page*20))
                        .add("limit","20");
                // Blocking request, kept off the UI thread; only its result string is passed on to
                // the UI thread.
                final String post = MyOkhttp.get(Contast.getActivities,build.build());

                // Adapter changes are made on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String json, String msg) {
                                JoinActivityListBean bean = new Gson().fromJson(json, JoinActivityListBean.class);
                                // Only a non-empty page advances page, so an empty or missing data
                                // list leaves the offset where it was.
                                if (bean != null && bean.data != null && bean.data.size() > 0){
                                    // On the first page the old rows are dropped, so a refresh
                                    // replaces the list.
                                    if (page==0){
                                        myActivityListAdapter.clear();
                                    }
                                    myActivityListAdapter.addAll(bean.data);
                                    page++;
                                }else {
                                    if (page==0){
                                        myActivityListAdapter.clear();
                                    }
                                    myActivityListAdapter.addAll(new ArrayList<JoinActivityListBean.DataBean>());
                                }
                            }
                            @Override
                            public void fail(String msg) {
                                ToastUtils.toast(msg);
                                // A failed first page leaves the list empty.
                                if (page==0){
                                    myActivityListAdapter.clear();
                                }
                                // pauseMore stops loading further pages; the error listener set in
                                // initView resumes it.
                                myActivityListAdapter.pauseMore();
                            }

                            @Override
                            public void nul() {
                                // No-data reply is handled like a failure, but without a message.
                                if (page==0){
                                    myActivityListAdapter.clear();
                                }
                                myActivityListAdapter.pauseMore();
                            }

                        });
                    }
                });

            }
        });
    }


    @Override
    public void onMoreShow() {
        // Loads the page after the last one counted in page.
        getData();
    }

    @Override
    public void onMoreClick() {

    }
}
