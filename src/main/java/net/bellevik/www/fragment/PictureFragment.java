/*
 * Shows a paged list of articles for one class id, with pull-to-refresh and load-more on the same
 * list. getInstance stores the id in the arguments and onCreateView reads it back. onRefresh and
 * onMoreShow both call getData, which asks for 20 items at offset page * 20 on a pool thread and
 * then fills the adapter on the UI thread. The shared page counter is reset to 0 only by onRefresh
 * and advances only when a load returns rows. Tapping a row opens the article in WebViewActivity.
 */
package net.bellevik.www.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;

import net.bellevik.www.R;
import net.bellevik.www.activity.WebViewActivity;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.holder.PictureViewHolder;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.Decoration;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;

import okhttp3.FormBody;

public class PictureFragment extends BaseFragment implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private EasyRecyclerView recyclerView;
    private RecyclerArrayAdapter<ArticleListBean.DataBean> adapter;
    /**
     * Class id sent with every request as the classId form field; it is set from the arguments in
     * onCreateView.
     */
    private String classesId;
    /**
     * Zero-based page index: the request offset is page * 20, so page 2 asks for start 40. It is
     * reset by onRefresh and raised only after a non-empty load.
     */
    private int page = 0;

    /**
     * Stores the int id as a string, the form it is read back in and sent with each request.
     */
    public static PictureFragment getInstance(int newsClassId) {
        PictureFragment fragment = new PictureFragment();
        Bundle bundle = new Bundle();
        bundle.putString("classesId", String.valueOf(newsClassId));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onFragmentFirstVisible() {
        // The first load goes through onRefresh, so page is 0 and any old rows are cleared before
        // the first rows are added.
        onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        classesId = getArguments().getString("classesId");
        View view = inflater.inflate(R.layout.news_subject_page, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setRefreshingColorResources(getSwipeRefreshLayoutColor());
        recyclerView.addItemDecoration(new Decoration());
        adapter = new RecyclerArrayAdapter<ArticleListBean.DataBean>(getActivity()) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new PictureViewHolder(parent);
            }
        };
        recyclerView.setAdapterWithProgress(adapter);
        // When the more footer comes into view, the adapter calls onMoreShow, which loads the next
        // page.
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_nomore);
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                // Showing the error view resumes load-more, so the footer is ready again.
                adapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                // A tap on the error view retries through onMoreShow; page did not advance on the
                // failed load, so the same offset is asked for again.
                onMoreShow();
            }
        });
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The row is looked up by the clicked position in the adapter's full data list.
                ArticleListBean.DataBean dataBean= adapter.getAllData().get(position);
                Intent intent=new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title",dataBean.title);
                // Adds "&from=1" to the article URL, assuming it already holds a query string.
                intent.putExtra("url",dataBean.url+"&from=1");
                // The id is passed as a string extra, built by joining it with "".
                intent.putExtra("id",dataBean.id+"");
                startActivity(intent);
            }
        });
        recyclerView.setRefreshListener(this);
    }

    protected void getData(final String url) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Paging parameters: with page 1, start is "20" and limit is "20", which asks for
                // items 20 to 39.
                FormBody.Builder build = HttpUtils.getBuild().add("start", String.valueOf(page * 20))
                        .add("limit", "20")
                        .add("classId", classesId);
                String post = MyOkhttp.get(Contast.articleList , build.build());
                // If the fragment is detached before the reply, the result is dropped without
                // touching the adapter.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String data, String msg) {
                                ArticleListBean articleListBean = new Gson().fromJson(data, ArticleListBean.class);
                                // A null or empty reply adds no rows and leaves page unchanged; on
                                // the first page, old rows are cleared first so a refresh that
                                // returns nothing empties the list.
                                if (articleListBean == null || articleListBean.data == null || articleListBean.data.size() <= 0) {
                                    if (page == 0) {
                                        adapter.clear();
                                    }
                                    // The empty addAll is still made, so the adapter learns that
                                    // this load returned nothing.
                                    adapter.addAll(new ArrayList<ArticleListBean.DataBean>());
                                } else {
                                    if (page == 0) {
                                        adapter.clear();
                                    }
                                    adapter.addAll(articleListBean.data);
                                    // The page counter moves forward only after rows were added,
                                    // so the next load-more asks for the next offset.
                                    page++;
                                }
                            }

                            @Override
                            public void fail(String msg) {
                                ToastUtils.toast(msg);
                                // On failure, a first-page load empties the list and pauseMore
                                // stops load-more; page stays the same, so a retry asks for the
                                // same offset.
                                if (page == 0) {
                                    adapter.clear();
                                }
                                adapter.pauseMore();
                            }

                            @Override
                            public void nul() {
                                // An empty body is handled like a failure, but without a toast.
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
        getData(Contast.articleList );
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onRefresh() {
        // Page must be reset before the fetch so the request asks for offset 0 and the success
        // branch clears the old rows.
        page = 0;
        getData(Contast.articleList );
    }
}
