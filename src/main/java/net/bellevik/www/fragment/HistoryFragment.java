/*
 * Lists one kind of the user's saved articles, chosen by the "type" argument, with pull-to-refresh
 * and load-more paging of 20 rows at a time. getData runs the request on a pool thread, then
 * passes the reply to DataUtils.checkData on the UI thread. There the first page replaces the list
 * and later pages are appended. The page field is shared by both threads and advances only after a
 * non-empty page, so a refresh resets it to 0 and reloads.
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
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import net.bellevik.www.R;
import net.bellevik.www.activity.WebViewActivity;
import net.bellevik.www.adapter.BaseNewsAdapter;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;

import java.util.ArrayList;

import okhttp3.FormBody;

/**
 * The user's articles of one kind, type "2" collected and "1" liked, paged like the news lists.
 */
public class HistoryFragment extends BaseFragment implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private EasyRecyclerView recyclerView;
    private BaseNewsAdapter adapter;
    /**
     * Zero-based index of the next page to fetch. The request's start is page * 20, so page 2 asks
     * for items 40 to 59.
     */
    private int page = 0;

    public static HistoryFragment getInstance(String type) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_news_page, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setRefreshingColorResources(R.color.main);
        adapter = new BaseNewsAdapter(getActivity());
        recyclerView.setAdapterWithProgress(adapter);
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_nomore);
        // Tapping the error footer reruns onMoreShow, which fetches the same page again because
        // page only advances on success.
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
                ArticleListBean.DataBean dataBean = adapter.getAllData().get(position);
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", dataBean.title);
                intent.putExtra("url", dataBean.url + "&from=1");
                intent.putExtra("id", "" + dataBean.id);
                startActivity(intent);
            }
        });
        recyclerView.setRefreshListener(this);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        // The first fetch waits until the tab is first shown. page is still 0 then, so the list is
        // cleared and filled.
        getData();
    }

    private void getData() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Reads the type argument on the worker thread, so the arguments set in
                // getInstance must be present.
                FormBody.Builder build = HttpUtils.getBuild()
                        .add("type", getArguments().getString("type"))
                        .add("start", "" + page * 20)
                        .add("limit", "20");
                // Blocking call on the pool thread. Its result is handed unchanged to the UI
                // thread, where checkData decides between success, failure and empty.
                String s = MyOkhttp.get(Contast.getCollectionOrPrise, build.build());
                // A fragment detached while the request ran has no activity, so the reply is
                // dropped rather than posted.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataUtils.checkData(s, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String json, String message) {
                                ArticleListBean bean = new Gson().fromJson(json, ArticleListBean.class);
                                // Clearing only after the reply arrives keeps the old rows visible
                                // during a refresh until the new ones come.
                                if (page == 0) {
                                    adapter.clear();
                                }
                                if (bean != null && bean.data != null && bean.data.size() > 0) {
                                    adapter.addAll(bean.data);
                                    // page moves on only after rows were added, so an empty or
                                    // failed reply retries the same offset next time.
                                    page++;
                                } else {
                                    // An empty page still goes through addAll, so the adapter ends
                                    // the load with no new rows instead of leaving the load-more
                                    // footer waiting.
                                    adapter.addAll(new ArrayList<ArticleListBean.DataBean>());
                                }
                            }

                            @Override
                            public void fail(String message) {
                                ToastUtils.toast(message);
                                // Pausing load-more stops further automatic fetches until the user
                                // acts on the footer.
                                adapter.pauseMore();
                            }

                            @Override
                            public void nul() {
                                // nul is the empty-reply case; it pauses loading like a failure
                                // but shows no toast.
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
        getData();
    }

    @Override
    public void onMoreClick() {
    }

    @Override
    public void onRefresh() {
        // With page back at 0, the next success clears the list and starts again from offset 0.
        page = 0;
        getData();
    }
}
