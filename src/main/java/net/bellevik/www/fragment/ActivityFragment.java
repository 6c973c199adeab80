/*
 * Shows a paged two-column grid of article entries for one class id, loaded from the article list
 * endpoint. onRefresh resets page to zero, and getData sends the request on a pool thread with
 * start = page*20, limit 20 and the class id. It then moves to the UI thread, where
 * DataUtils.checkData routes the response to success, fail or nul callbacks that fill, clear or
 * pause the adapter. The adapter's load-more footer calls onMoreShow for the next page, and page
 * advances only after a non-empty result. Item taps open ActivityWebViewActivity, and video
 * playback is paused whenever the fragment hides or pauses.
 */
package net.bellevik.www.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.JZVideoPlayerStandard;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;

import net.bellevik.www.R;
import net.bellevik.www.activity.ActivityWebViewActivity;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.holder.ActivityViewHolder;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.Decoration;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;

import okhttp3.FormBody;

public class ActivityFragment extends BaseFragment implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private EasyRecyclerView recyclerView;
    public RecyclerArrayAdapter<ArticleListBean.DataBean> adapter;
    private String classesId;
    /**
     * Zero-based index of the next page to fetch, turned into the start offset as page*20; set to
     * 0 by onRefresh and increased only after a page with rows.
     */
    private int page = 0;
    private int firstVisibleItem;
    private int lastVisibleItem;

    /**
     * The id is stored as a string under "classesId" (7 becomes "7") and read back in
     * onCreateView, so fragments must be created here for getArguments to be non-null.
     */
    public static ActivityFragment getInstance(int id) {
        ActivityFragment fragment = new ActivityFragment();
        Bundle bundle = new Bundle();
        bundle.putString("classesId", id + "");
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Factory used by the adapter's OnCreateViewHolder for every data row.
     */
    public BaseViewHolder getHolder(ViewGroup parent) {
        return new ActivityViewHolder(parent);
    }

    /**
     * The first page is requested only when the fragment first becomes visible, not when it is
     * created.
     */
    @Override
    protected void onFragmentFirstVisible() {
        onRefresh();

    }

    @Override
    protected void onFragmentVisibleChange(boolean visible) {
        // Stops any playing video once the fragment is hidden, for example when paging away.
        if (!visible)
            JZVideoPlayerStandard.goOnPlayOnPause();
    }

    @Override
    public void onPause() {
        JZVideoPlayerStandard.goOnPlayOnPause();
        super.onPause();
    }

    /**
     * classesId is read from the arguments before initView, so it is set before any getData call
     * sent by refresh or load-more.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        classesId = getArguments().getString("classesId");
        View view = inflater.inflate(R.layout.news_subject_page, container, false);
        initView(view);
        return view;
    }

    /**
     * Builds and sends the request on a pool thread, then handles the result on the UI thread
     * because the adapter may only be changed there.
     */
    protected void getData(final String url) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //构建请求参数
                FormBody.Builder build = HttpUtils.getBuild()
                        .add("start", String.valueOf(page * 20))
                        .add("limit", "20")
                        .add("classId", classesId);
                // Blocking call, so it stays off the UI thread; with page 2 the request carries
                // start 40 and limit 20.
                final String post = MyOkhttp.get(url, build.build());
                //在UI线程刷新界面
                if (getActivity() == null) {
                    // The fragment is no longer attached to an activity, so the response is
                    // dropped and the adapter is left untouched.
                    return;
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // checkData decides which of the three callbacks below runs for this
                            // raw response.
                            DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                                @Override
                                public void success(String decodeJson, String msg) {
                                    ArticleListBean articleListBean = new Gson().fromJson(decodeJson, ArticleListBean.class);

                                    // An empty or missing list clears old rows only on a refresh,
                                    // still hands the adapter an empty addAll so the request ends
                                    // with a result, and leaves page unchanged.
                                    if (articleListBean == null || articleListBean.data == null || articleListBean.data.size() <= 0) {
                                        if (page == 0) {
                                            adapter.clear();
                                        }
                                        adapter.addAll(new ArrayList<ArticleListBean.DataBean>());
                                        return;
                                    }

                                    // Page 0 means a refresh, so old rows are replaced; later
                                    // pages are appended.
                                    if (page == 0) {
                                        adapter.clear();
                                    }
                                    adapter.addAll(articleListBean.data);

                                    // Advanced only here, so after a failure or an empty page the
                                    // next request asks for the same offset again.
                                    page++;
                                }

                                @Override
                                public void fail(String message) {
                                    ToastUtils.toast(message);

                                    if (page == 0) {
                                        adapter.clear();
                                    }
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
            }
        });
    }

    /**
     * Declared as LinearLayoutManager but returns a two-column GridLayoutManager, which is a
     * subclass of it.
     */
    public LinearLayoutManager getLayoutManager() {
        return new GridLayoutManager(getActivity(), 2);
    }


    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(getLayoutManager());
        // The refresh spinner colour follows the current skin through the base class.
        recyclerView.setRefreshingColorResources(getSwipeRefreshLayoutColor());
        recyclerView.addItemDecoration(new Decoration());
        adapter = new RecyclerArrayAdapter<ArticleListBean.DataBean>(getActivity()) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return getHolder(parent);
            }

            @Override
            public void onAttachedToRecyclerView(RecyclerView recyclerView) {
                super.onAttachedToRecyclerView(recyclerView);
                // Only a grid needs a span lookup, so other layout managers are left as they are.
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof GridLayoutManager) {
                    final GridLayoutManager gridManager = ((GridLayoutManager) manager);
                    gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Position getCount() is the first slot after the data rows, which is
                            // the more, no-more or error footer, so it spans both columns; with 5
                            // items, positions 0 to 4 take one column and position 5 takes two.
                            return (position == getCount()) ? 2 : 1;
                        }
                    });
                }
            }
        };
        // Shows the progress view until the first data reaches the adapter.
        recyclerView.setAdapterWithProgress(adapter);
        // Registers this fragment as the listener, so showing the more footer calls onMoreShow.
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_nomore);
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                // Load-more is resumed as soon as the error view is shown.
                adapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                // A tap on the error view requests the current page again.
                onMoreShow();
            }
        });
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes getAllData directly, which holds only while no header views
                // are added.
                ArticleListBean.DataBean dataBean = adapter.getAllData().get(position);
                Intent intent = new Intent(getActivity(), ActivityWebViewActivity.class);
                intent.putExtra("title", dataBean.title);
                // Concatenating with "" turns url and id into strings, so a null value is sent as
                // the text "null".
                intent.putExtra("url", dataBean.url + "");
                intent.putExtra("activity", dataBean.activityInfo);
                intent.putExtra("id", dataBean.id + "");
                startActivity(intent);
            }
        });
        // Pull-to-refresh calls onRefresh below.
        recyclerView.setRefreshListener(this);
    }

    @Override
    public void onMoreShow() {
        // Fetches the page at the current index, which success has already advanced.
        getData(Contast.articleList);
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onRefresh() {
        // Must be reset before the request so that success clears the old rows rather than
        // appending.
        page = 0;
        getData(Contast.articleList);
    }

}
