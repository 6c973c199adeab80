/*
 * Shows a pull-to-refresh, load-more article list for one class id. On first visibility it paints
 * the head and news JSON cached in ShareUtils, then refreshes through a chain: getTopData fetches
 * 5 head items, getHotData fetches 5 focus items, and getData fetches the first page of 20, each
 * step starting the next whatever its outcome. Requests run on a ThreadPoolManager thread and
 * their results are handled on the UI thread. The shared dataBeans list gathers head and focus
 * items so the first page shows them before the normal items, while later pages are appended.
 * Clicked items with a URL go into a ten-entry history and open in WebViewActivity.
 */
package net.bellevik.www.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.bellevik.www.R;
import net.bellevik.www.activity.WebViewActivity;
import net.bellevik.www.adapter.BaseNewsAdapter;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.bean.TopicListBean;
import net.bellevik.www.holder.HotTitleNewsViewHolder;
import net.bellevik.www.holder.TopTitleNewsViewHolder;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.FormatTranlate;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.widget.MyVideoPlayer;

import okhttp3.FormBody;

/*
 * 首页资讯 Fragment
 */
public class RecommendNewsFragment extends BaseFragment implements RecyclerArrayAdapter.OnMoreListener,
        SwipeRefreshLayout.OnRefreshListener{

    private EasyRecyclerView recyclerView;
    /**
     * Zero-based page index used by getData. The request offset is page * 20; onRefresh resets it
     * to 0, and only a non-empty response advances it.
     */
    private int page = 0;
    private BaseNewsAdapter adapter;
    /**
     * Adapter positions of the first and last visible rows, written by the scroll listener in
     * addListener and read by autoPlayVideo.
     */
    private int firstVisibleItem;
    private int lastVisibleItem;
    /**
     * Created in onFragmentFirstVisible and emptied on each refresh.
     */
    private List<RecyclerArrayAdapter.ItemView> itemViewList;
    /**
     * Class id string read from the arguments in onCreateView and sent as classId with every
     * article request.
     */
    private String classesId;
    /**
     * Collects, during a refresh, the head items with a trailing DataBean built with 9, then the
     * focus items between DataBeans built with 10 and 11. The first page from getData is appended
     * here, and the adapter then shows the whole list.
     */
    private List<ArticleListBean.DataBean> dataBeans;

    /**
     * Stores the int class id as a decimal string under "classesId" (12 becomes "12"), which
     * onCreateView reads back.
     */
    public static RecommendNewsFragment getInstance(int classId) {
        RecommendNewsFragment newsFragment = new RecommendNewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("classesId",""+classId);
        newsFragment.setArguments(bundle);
        return newsFragment;
    }

    /**
     * The two lists must exist before initData, because initData ends in onRefresh, which clears
     * them.
     */
    @Override
    protected void onFragmentFirstVisible() {
        itemViewList = new ArrayList<>();
        dataBeans = new ArrayList<>();
        initData();
    }

    /**
     * Calls clear only when the adapter holds no items, so anything already shown stays in place.
     */
    public void needClear(){
        if (adapter.getAllData().size() == 0){
            adapter.clear();
        }
    }

    /**
     * Paints the cached responses first so the list has content while the network refresh runs. It
     * uses adapter, so initView must already have run. Each cached head item is marked type 7 and
     * followed by a DataBean built with 9, the same layout getTopData builds.
     */
    private void initData(){
        if(!TextUtils.isEmpty(ShareUtils.getIndexHeadData())){
            ArticleListBean headBean = new Gson().fromJson(ShareUtils.getIndexHeadData(), ArticleListBean.class);
            if (headBean != null && headBean.data != null && headBean.data.size() > 0){
                for(ArticleListBean.DataBean bean : headBean.data){
                    bean.type = 7;
                }
                needClear();
                adapter.addAll(headBean.data);
                adapter.add(new ArticleListBean.DataBean(9));
            }
        }

        if(!TextUtils.isEmpty(ShareUtils.getIndexNewsData())){
            ArticleListBean normBean = new Gson().fromJson(ShareUtils.getIndexNewsData(), ArticleListBean.class);
            if (normBean != null && normBean.data != null && normBean.data.size() > 0){
                needClear();
                adapter.addAll(normBean.data);
            }else{
                needClear();
                adapter.addAll(new ArrayList<ArticleListBean.DataBean>());
            }
        }
        // The network refresh runs whether or not cached data was shown.
        onRefresh();
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        if (!isVisible) {
            JZVideoPlayerStandard.goOnPlayOnPause();
        }
    }

    @Override
    public void onPause() {
        JZVideoPlayerStandard.goOnPlayOnPause();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are expected to hold classesId, as getInstance sets it; initView runs
        // after this, so classesId is set before any request.
        classesId = getArguments().getString("classesId");
        View rootView = inflater.inflate(R.layout.base_news_page,container,false);
        initView(rootView);
        return rootView;
    }

    /**
     * Loads one page of 20 items at offset page * 20 from url. Success with items on page 0
     * rebuilds the adapter from dataBeans; success on a later page appends. Empty, failed and null
     * responses on page 0 still show dataBeans, and every such response halts load-more with
     * pauseMore.
     */
    protected void getData(final String url){
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = HttpUtils.getBuild();
                // Page 0 asks for start 0; page 2 asks for start 40.
                builder.add("start",String.valueOf(page * 20));
                builder.add("limit","20");
                builder.add("classId",classesId);
                final String post = MyOkhttp.get(url, builder.build());
                // If the fragment has no activity when the response arrives, the result is dropped
                // and nothing on screen changes.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Every outcome stops the refresh spinner that getTopData started.
                            recyclerView.setRefreshing(false);
                            DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                                @Override
                                public void success(String json, String msg) {
                                    ArticleListBean bean = new Gson().fromJson(json, ArticleListBean.class);
                                    if (bean != null && bean.data != null && bean.data.size() > 0){
                                        // The fresh first page is cached for initData, and the
                                        // adapter is rebuilt from dataBeans so the head and focus
                                        // items gathered earlier in this refresh sit above the
                                        // normal items.
                                        if (page == 0){
                                            ShareUtils.setIndexNewsData(json);
                                            dataBeans.addAll(bean.data);
                                            adapter.clear();
                                            adapter.addAll(dataBeans);
                                        }else{
                                            adapter.addAll(bean.data);
                                        }
                                        // page advances only after a non-empty response, so a
                                        // failed load-more retries the same offset.
                                        page++;

                                    }else{
                                        if (page == 0){
                                            adapter.clear();
                                            adapter.addAll(dataBeans);
                                        }
                                        adapter.pauseMore();
                                    }
                                }

                                @Override
                                public void fail(String msg) {
                                    // Fail adds a toast of the message; otherwise it is handled
                                    // like an empty response.
                                    ToastUtils.toast(msg);
                                    if (page == 0){
                                        adapter.clear();
                                        adapter.addAll(dataBeans);
                                    }
                                    adapter.pauseMore();
                                }

                                @Override
                                public void nul() {
                                    if (page == 0){
                                        adapter.clear();
                                        adapter.addAll(dataBeans);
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
     * Sets up the list, its spinner colours, the adapter's no-more, more and error footers, item
     * clicks and the swipe listener. The more footer calls onMoreShow, which loads the next page.
     */
    private void initView(View rootView){
        recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshingColorResources(getSwipeRefreshLayoutColor());
        adapter = new BaseNewsAdapter(getActivity());
        recyclerView.setAdapterWithProgress(adapter);
        adapter.setNoMore(R.layout.view_nomore);
        adapter.setMore(R.layout.view_more, this);
        // Showing the error footer resumes load-more at once, and tapping it loads the next page
        // directly.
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
                // Negative positions are ignored.
                if (position < 0){
                    return;
                }
                // The saved history is parsed only when it is non-empty and contains "["; any
                // other value starts a new empty list.
                String hisListStr = ShareUtils.getHisList();
                List<ArticleListBean.DataBean> hisList = null;
                if(!TextUtils.isEmpty(hisListStr) && hisListStr.contains("[")){
                    hisList = FormatTranlate.String2HisList(hisListStr);
                }else{
                    hisList = new ArrayList<>();
                }

                ArticleListBean.DataBean bean = adapter.getAllData().get(position);
                // Items with an empty url are neither recorded nor opened.
                if(!TextUtils.isEmpty(bean.url)){
                    // An entry equal to the clicked item is removed first, so the item moves to
                    // the end rather than appearing twice. In that case the size is at most 9, and
                    // no older entry is dropped.
                    if(hisList.contains(bean)){
                        hisList.remove(bean);
                    }
                    // History is capped at 10. Removing index 0 drops the oldest entry, then the new
                    // item is added at the end.
                    if(hisList.size() == 10){
                        hisList.remove(0);
                    }
                    hisList.add(bean);
                    ShareUtils.setHisList(FormatTranlate.HisList2String(hisList));
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("title",bean.title);
                    // The opened URL gets "&from=1" appended, and the id is passed as a string.
                    intent.putExtra("url",bean.url+"&from=1");
                    intent.putExtra("id",""+bean.id);
                    startActivity(intent);
                }
            }
        });

        recyclerView.setRefreshListener(this);
    }

    /**
     * Records the visible range on every scroll. Idle and dragging states call autoPlayVideo,
     * while settling releases every video.
     */
    private void addListener(){
        recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        autoPlayVideo(recyclerView);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        autoPlayVideo(recyclerView);
                        break;

                    case RecyclerView.SCROLL_STATE_SETTLING:
                        JZVideoPlayerStandard.releaseAllVideos();
                        break;
                }
            }
        });
    }

    /**
     * When the first and last visible positions are both 0, the player in child 0 is started if it
     * is idle or paused. The loop then walks child views from index 0 up to lastVisibleItem and
     * starts the first player with at most 100 pixels of its top hidden and its bottom fully
     * shown. Each earlier child that has no player, or whose player is cut off, calls
     * releaseAllVideos. Example: a 400-pixel player whose visible rect runs from 60 to 400 plays;
     * one running from 150 to 400 does not.
     */
    private void autoPlayVideo(RecyclerView view) {
        if (firstVisibleItem == 0 && lastVisibleItem == 0) {
            if (view.getChildAt(0) != null) {
                MyVideoPlayer jzVideoPlayer = null;
                if (view != null && view.getChildAt(0) != null) {
                    jzVideoPlayer = view.getChildAt(0).findViewById(R.id.video_player);
                }
                // Only idle or paused players are started, so a player that is already running is
                // not restarted.
                if (jzVideoPlayer != null && (jzVideoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL ||
                        jzVideoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_PAUSE)) {
                    jzVideoPlayer.startVideo();
                }
            }
        }
        for (int i = 0; i <= lastVisibleItem && view != null && view.getChildAt(i) != null; i++) {
            final MyVideoPlayer jzVideoPlayer = view.getChildAt(i).findViewById(R.id.video_player);
            if (jzVideoPlayer != null) {
                Rect rect = new Rect();
                jzVideoPlayer.getLocalVisibleRect(rect);
                int videoHeight = jzVideoPlayer.getHeight();
                if (rect.top <= 100 && rect.bottom >= videoHeight) {
                    //当前视频全部可见
                    if (jzVideoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL ||
                            jzVideoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_PAUSE) {
                        jzVideoPlayer.startVideo();
                    }
                    break;
                } else {
                    //当前视频没有全部可见
                    JZVideoPlayerStandard.releaseAllVideos();
                }
            } else {
                //没有视频
                JZVideoPlayerStandard.releaseAllVideos();
            }
        }
    }

    /**
     * Load-more footer callback; fetches the page at the current page index.
     */
    @Override
    public void onMoreShow() {
        getData(Contast.articleList);
    }

    @Override
    public void onMoreClick() {

    }

    /**
     * Resets the shared list and the page counter, then starts the head, focus and first-page
     * chain, which refills dataBeans in that order.
     */
    @Override
    public void onRefresh() {
        itemViewList.clear();
        dataBeans.clear();
        page = 0;
        getTopData(5);
    }

    /**
     * Requests up to 5 topics and caches the raw JSON of a successful response through
     * setIndexTopData. Failure and null responses do nothing.
     */
    private void getTopic(){
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = HttpUtils.getBuild();
                builder.add("display","5");
                final String post = MyOkhttp.get(Contast.getTopics, builder.build());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                                @Override
                                public void success(String json, String msg) {
                                    ShareUtils.setIndexTopData(json);
                                    TopicListBean bean = new Gson().fromJson(json,TopicListBean.class);
                                    if(bean != null && bean.data != null && bean.data.size() > 0){
                                    }
                                }

                                @Override
                                public void fail(String msg) {
                                }

                                @Override
                                public void nul() {
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts the refresh spinner and fetches display head items for the class. Only when display
     * is 5 are the items marked type 7, added to dataBeans with a trailing DataBean built with 9,
     * and cached for initData. The chain moves on to getHotData after success, failure or null
     * alike, so a failed head request only leaves the head section out.
     */
    protected void getTopData(final int display){
        recyclerView.setRefreshing(true);
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = HttpUtils.getBuild();
                builder.add("display",""+display);
                builder.add("classId", classesId);
                final String post = MyOkhttp.get(Contast.articleList, builder.build());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                                @Override
                                public void success(String json, String msg) {
                                    ArticleListBean bean = new Gson().fromJson(json, ArticleListBean.class);
                                    if (bean != null && bean.data != null && bean.data.size() > 0){
                                        if (display == 5){
                                            for(ArticleListBean.DataBean dataBean : bean.data){
                                                dataBean.type = 7;
                                            }
                                            dataBeans.addAll(bean.data);
                                            dataBeans.add(new ArticleListBean.DataBean(9));
                                            ShareUtils.setIndexHeadData(json);
                                        }
                                    }
                                    getHotData();
                                }

                                @Override
                                public void fail(String msg) {
                                    getHotData();
                                }

                                @Override
                                public void nul() {
                                    getHotData();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches 5 items starting at 0 with rule "focus" and marks each as type 8. A non-empty result
     * goes into dataBeans between DataBeans built with 10 and 11. The chain then loads the first
     * page whatever the outcome.
     */
    private void getHotData(){
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = HttpUtils.getBuild();
                builder.add("start","0");
                builder.add("limit","5");
                builder.add("classId",classesId);
                builder.add("rule","focus");
                final String post = MyOkhttp.get(Contast.articleList, builder.build());

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                                @Override
                                public void success(String json, String msg) {
                                    ArticleListBean bean = new Gson().fromJson(json, ArticleListBean.class);
                                    if (bean != null && bean.data != null && bean.data.size() > 0){
                                        dataBeans.add(new ArticleListBean.DataBean(10));
                                        for(ArticleListBean.DataBean dataBean : bean.data){
                                            dataBean.type = 8;
                                        }
                                        dataBeans.addAll(bean.data);
                                        dataBeans.add(new ArticleListBean.DataBean(11));
                                    }
                                    addHead();
                                }

                                @Override
                                public void fail(String msg) {
                                    addHead();
                                }

                                @Override
                                public void nul() {
                                    addHead();
                                }
                            });

                        }
                    });
                }
            }
        });

    }

    /**
     * Ends the refresh chain by loading the page at page, which onRefresh set to 0.
     */
    private void addHead(){
        getData(Contast.articleList);
    }

    /**
     * Both header helpers add the given ItemView as an adapter header.
     */
    private void addTopHead(RecyclerArrayAdapter.ItemView headView){
        adapter.addHeader(headView);
    }
    private void addHotHead(RecyclerArrayAdapter.ItemView headView){
        adapter.addHeader(headView);
    }

    /**
     * The header inflates top_item_view. On every bind it gives its inner list a new adapter over
     * the list passed here, not the dataBeans field, and renders each entry with
     * TopTitleNewsViewHolder.
     */
    private RecyclerArrayAdapter.ItemView getTopHeader(final CopyOnWriteArrayList<ArticleListBean.DataBean> dataBeans) {
        return new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                return LayoutInflater.from(parent.getContext()).inflate(R.layout.top_item_view, parent, false);
            }

            @Override
            public void onBindView(View headerView) {
                TopHolder topHolder = new TopHolder(headerView);
                topHolder.rvNews.setAdapter(new RecyclerArrayAdapter<ArticleListBean.DataBean>(getContext(),dataBeans){
                    @Override
                    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                        return new TopTitleNewsViewHolder(parent);
                    }
                });
            }
        };
    }

    /**
     * Same as getTopHeader, but it inflates hot_item_view and renders entries with
     * HotTitleNewsViewHolder.
     */
    private RecyclerArrayAdapter.ItemView getHotHeader(final CopyOnWriteArrayList<ArticleListBean.DataBean> dataBeans) {
        return new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                return LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_item_view, parent, false);
            }

            @Override
            public void onBindView(View headerView) {
                HotHolder hotHolder = new HotHolder(headerView);
                hotHolder.rvNews.setAdapter(new RecyclerArrayAdapter<ArticleListBean.DataBean>(getContext(),dataBeans){
                    @Override
                    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                        return new HotTitleNewsViewHolder(parent);
                    }
                });
            }
        };
    }

    /**
     * Finds rv_news in a top header view and gives it a vertical layout manager; a new holder is
     * built on each bind.
     */
    class TopHolder{
        private EasyRecyclerView rvNews;
        public TopHolder(View view) {
            rvNews = view.findViewById(R.id.rv_news);
            rvNews.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }
    }

    /**
     * Finds rv_hot in a hot header view and gives it a vertical layout manager; a new holder is
     * built on each bind.
     */
    class HotHolder{
        private EasyRecyclerView rvNews;
        public HotHolder(View view) {
            rvNews = view.findViewById(R.id.rv_hot);
            rvNews.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }
    }
}
