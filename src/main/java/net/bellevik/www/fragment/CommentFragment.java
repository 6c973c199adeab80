/*
 * Shows a pull-to-refresh, load-more list of comments fetched 20 at a time from the comment list
 * endpoint. Requests run on a pool thread, and results are applied on the UI thread through the
 * shared response check, whose success, fail and empty callbacks fill, clear or pause the adapter.
 * The page field is the cursor: a refresh rewinds it to 0 so the next success replaces the list,
 * and each non-empty page advances it.
 */
package net.bellevik.www.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;

import net.bellevik.www.R;
import net.bellevik.www.adapter.CommendListAdapter;
import net.bellevik.www.bean.NewsCommentListBean;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;

import okhttp3.FormBody;

public class CommentFragment extends BaseFragment implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private EasyRecyclerView recyclerView;
    private CommendListAdapter adapter;
    /**
     * Zero-based page index; the offset sent is page * 20, e.g. start=20 for page 1. Only a
     * non-empty success advances it.
     */
    private int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the news page layout, which supplies the recyclerView id read in initView.
        View view = inflater.inflate(R.layout.base_news_page, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        // The first load runs when the fragment first becomes visible. page is still 0 at that
        // point, so the response replaces the list.
        getData();
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setRefreshingColorResources(R.color.main);
        adapter = new CommendListAdapter(getActivity());
        recyclerView.setAdapterWithProgress(adapter);
        // Showing the more footer calls onMoreShow, which fetches the page at the current index.
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_nomore);
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                // When the error footer appears, loading is resumed; tapping it retries the same
                // page.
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

            }
        });
        recyclerView.setRefreshListener(this);
    }


    @Override
    public void onMoreShow() {
        getData();
    }

    /**
     * Sends only offset and limit; no class or date filter applies to comments.
     */
    private void getData() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder build = HttpUtils.getBuild()
                        .add("start", "" + page * 20)
                        .add("limit", "20");
                String s = MyOkhttp.get(Contast.getCommentList, build.build());
                // If the fragment has been detached while the request ran, the result is dropped,
                // because there is no activity to post it to.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataUtils.checkData(s, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String json, String message) {
                                NewsCommentListBean commentListBean = new Gson().fromJson(json, NewsCommentListBean.class);
                                if (commentListBean != null && commentListBean.data != null && commentListBean.data.size() > 0) {
                                    // The first page replaces the old items only once its data
                                    // arrives.
                                    if (page == 0) {
                                        adapter.clear();
                                    }
                                    adapter.addAll(commentListBean.data);
                                    page++;
                                } else {
                                    if (page == 0) {
                                        adapter.clear();
                                    }
                                    // An empty addAll still reports a finished load of zero items
                                    // to the adapter; page is not advanced.
                                    adapter.addAll(new ArrayList<NewsCommentListBean.DataBean>());
                                }
                            }

                            @Override
                            public void fail(String message) {
                                ToastUtils.toast(message);
                                if (page == 0) {
                                    adapter.clear();
                                }
                                // pauseMore stops automatic loading. page is unchanged, so a retry
                                // asks for the same offset.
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
    public void onMoreClick() {

    }

    @Override
    public void onRefresh() {
        // Rewinding to page 0 makes the next success clear the list before adding the fresh items.
        page = 0;
        getData();
    }
}
