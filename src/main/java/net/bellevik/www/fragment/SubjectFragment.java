/*
 * Shows a paged, pull-to-refresh list of topics for one category id and opens a tapped topic in
 * WebViewActivity. onRefresh resets the page counter and loads the first batch, and the adapter's
 * load-more footer calls onMoreShow for each next batch. getData requests 20 items at offset page
 * × 20 on a background thread. It applies the result on the UI thread and advances page only when
 * items arrive.
 */
package net.bellevik.www.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import net.bellevik.www.bean.TopicListBean;
import net.bellevik.www.holder.TopicViewMainHolder;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.Decoration;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;

import okhttp3.FormBody;

public class SubjectFragment extends BaseFragment implements RecyclerArrayAdapter.OnMoreListener,
        SwipeRefreshLayout.OnRefreshListener {
    private String classesId;
    private EasyRecyclerView recyclerView;
    RecyclerArrayAdapter<TopicListBean.DataBean> adapter;

    /**
     * The id is stored as a string argument, which onCreateView reads back, so instances are
     * expected to come from this factory.
     */
    public static SubjectFragment getInstance(int classesId) {
        SubjectFragment fragment = new SubjectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("classesId", classesId + "");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onFragmentFirstVisible() {
        // The first load waits until the page is first shown, not until the pager creates it.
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
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                false));

        recyclerView.setRefreshingColorResources(getSwipeRefreshLayoutColor());

        recyclerView.addItemDecoration(new Decoration());

        adapter = new RecyclerArrayAdapter<TopicListBean.DataBean>(getActivity()) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new TopicViewMainHolder(parent);
            }
        };

        recyclerView.setAdapterWithProgress(adapter);
        // Scrolling to the footer calls onMoreShow, which loads the next page.
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_nomore);
        // After a failed load the error footer appears, and tapping it retries the same page
        // through onMoreShow.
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
        adapter.setOnItemClickListener(position -> {

            TopicListBean.DataBean dataBean = adapter.getAllData().get(position);
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            if (!TextUtils.isEmpty(dataBean.name)) {

            }
            intent.putExtra("title", dataBean.name);
            intent.putExtra("url", dataBean.url + "");
            intent.putExtra("fromSubject", true);
            startActivity(intent);
        });

        recyclerView.setRefreshListener(this);
    }

    /**
     * Zero-based index of the next batch to request; onRefresh resets it, and each non-empty
     * response increases it.
     */
    int page = 0;

    protected void getData(String url) {
        ThreadPoolManager.getInstance().execute(() -> {
            FormBody.Builder builder = HttpUtils.getBuild().
                    add("start", String.valueOf(page * 20)).
                    add("limit", "20")
                    .add("classId", classesId);

            final String post = MyOkhttp.get(Contast.getTopics, builder.build());

            if (getActivity() != null)
                getActivity().runOnUiThread(() -> DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                    @Override
                    public void success(String data, String msg) {
                        TopicListBean topicListBean = new Gson().fromJson(data, TopicListBean.class);
                        if (topicListBean != null && topicListBean.data != null && topicListBean.data.size() > 0) {
                            // A first-page response replaces the list, while later pages append to
                            // it.
                            if (page == 0) {
                                adapter.clear();
                            }
                            adapter.addAll(topicListBean.data);
                            page++;
                        } else {
                            if (page == 0) {
                                adapter.clear();
                            }
                            // An empty batch is still passed to addAll so the adapter's load-more
                            // state is updated when nothing arrives; page is not advanced.
                            adapter.addAll(new ArrayList<>());
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        ToastUtils.toast(msg);
                        if (page == 0) {
                            adapter.clear();
                        }
                        // Stops automatic loading and leaves page unchanged, so a retry asks for
                        // the same offset.
                        adapter.pauseMore();
                    }

                    @Override
                    public void nul() {
                        if (page == 0) {
                            adapter.clear();
                        }
                        adapter.pauseMore();
                    }
                }));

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
        // Resetting page makes the next success clear the list before adding the first batch.
        page = 0;
        getData(Contast.articleList);
    }
}
