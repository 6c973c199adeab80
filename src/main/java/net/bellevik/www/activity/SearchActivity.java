/*
 * Keyword search screen for articles. The user submits a keyword from the keyboard's search action
 * or the search button, results fill a paged recycler view, and tapping a row opens that article
 * in WebViewActivity. Both submit paths store the trimmed keyword in content and call onRefresh,
 * which resets page before calling getData. When the footer scrolls into view, onMoreShow fetches
 * the next page with the same keyword. getData runs the request on a ThreadPoolManager thread and
 * updates the adapter back on the UI thread.
 */
package net.bellevik.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;

import net.bellevik.www.R;
import net.bellevik.www.adapter.BaseNewsAdapter;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.utils.CommonUtils;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;

import okhttp3.FormBody;

public class SearchActivity extends BaseActivity implements View.OnClickListener, RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private EditText etContent;
    private TextView tvSearch;
    private EasyRecyclerView recyclerView;
    private BaseNewsAdapter adapter;
    /**
     * Zero-based index of the next page to request. It rises by one only after a non-empty page
     * arrives, and zero also tells the result handlers to clear the list before adding.
     */
    private int page = 0;
    /**
     * Trimmed keyword of the last submitted search, reused by every load-more request until the
     * next submit replaces it.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        initView();
    }

    private void initView() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        etContent=findViewById(R.id.et_content);
        tvSearch=findViewById(R.id.tv_search);
        recyclerView=findViewById(R.id.recyclerView);

        tvSearch.setOnClickListener(this);

        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshingColorResources(R.color.main);
        adapter=new BaseNewsAdapter(this);
        recyclerView.setAdapterWithProgress(adapter);

        // The more-footer calls onMoreShow when it comes into view, which is what drives paging.
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_nomore);
        // When a load fails the footer switches to this error view; tapping it retries the same
        // page through onMoreShow.
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                adapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                onMoreShow();
            }
        });
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the adapter's own data list, so the tapped row maps straight to
                // its bean.
                ArticleListBean.DataBean dataBean= adapter.getAllData().get(position);

                Intent intent=new Intent(SearchActivity.this, WebViewActivity.class);
                intent.putExtra("title",dataBean.title);
                intent.putExtra("url",dataBean.url+"&from=1");
                intent.putExtra("id",dataBean.id+"");

                startActivity(intent);
            }
        });
        // The progress view set up by setAdapterWithProgress is hidden here because nothing loads
        // until a keyword is submitted.
        recyclerView.getProgressView().setVisibility(View.GONE);
        recyclerView.setRefreshListener(this);

        // Only the keyboard search action starts a query, and an empty keyword shows a toast
        // instead of a request. Returning false in every case leaves the key event to its default
        // handling.
        etContent.setOnEditorActionListener((v,actionId,event)->{
            if (actionId==EditorInfo.IME_ACTION_SEARCH){
                content=etContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)){
                    ToastUtils.toast("请输入关键字");
                    return false;
                }
                onRefresh();
            }
            return false;
        });
        // Focuses the field and opens the keyboard 700 ms after setup rather than at once.
        etContent.postDelayed(()->{
            etContent.requestFocus();
            CommonUtils.showSoftInput(this,etContent);
        },700);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_search:
                content=etContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)){
                    ToastUtils.toast("请输入关键字！");
                    return;
                }
                onRefresh();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting page makes the next request start at offset 0 and makes its handlers clear the
        // old results before adding new ones.
        page=0;
        getData();
    }

    @Override
    public void onMoreShow() {
        // Uses the current page, so after a successful load this asks for the following 20 items.
        getData();
    }

    @Override
    public void onMoreClick() {

    }

    /**
     * Builds the form with rootId, start, limit and keyword, then fetches off the UI thread. The
     * reply goes to DataUtils.checkData on the UI thread, which reports through success, fail or
     * nul.
     */
    protected void getData(){
        recyclerView.getProgressView().setVisibility(View.VISIBLE);
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder build=HttpUtils.getBuild();
                // start is an item offset of page*20 with a page size of 20. For example, page 2
                // asks for items 40 to 59.
                build.add("rootId","497").add("start",String.valueOf(page*20))
                        .add("limit","20").add("keyword",content);

                final String post= MyOkhttp.get(Contast.articleList,build.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String data, String msg) {
                                Gson gson=new Gson();
                                ArticleListBean bean=gson.fromJson(data,ArticleListBean.class);
                                // A non-empty page either replaces the list (page 0) or extends
                                // it, and then advances page. For example, after a fresh search
                                // returns 20 items, page becomes 1 and the next load asks for
                                // start 20.
                                if (bean!=null&&bean.data!=null&&bean.data.size()>0){
                                    if (page==0){
                                        adapter.clear();
                                    }
                                    adapter.addAll(bean.data);
                                    page++;
                                }else {
                                    if (page==0){
                                        adapter.clear();
                                    }
                                    // Adding an empty list still notifies the adapter, which ends
                                    // paging and shows the no-more footer. page is not advanced.
                                    adapter.addAll(new ArrayList<>());
                                }
                            }

                            @Override
                            public void fail(String msg) {
                                ToastUtils.toast(msg);
                                // A failure on the first page leaves an empty list, and pauseMore
                                // stops the footer from loading so the error view shows.
                                if (page==0){
                                    adapter.clear();
                                }
                                adapter.pauseMore();
                            }

                            @Override
                            public void nul() {
                                // Handled the same way as fail, but without a toast.
                                if (page==0){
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
}
