/*
 * A fragment for a service page with three lists: a top grid of services under a tappable banner,
 * a grid of category tabs, and a vertical list of sections, each holding a three-column grid of
 * services. A refresh, from a swipe or the first time the fragment becomes visible, runs getData
 * and getHeadData. getData loads the class list, fills the tabs and hands the classes to
 * getDetailData, which sends one request per class and shows every section only after all of them
 * have replied. Each network call runs on a ThreadPoolManager thread, and its result is handled
 * through runOnUiThread, but only while the fragment still has an activity. Scrolling the section
 * list highlights the tab at the same index, tapping a tab scrolls its section to the top, and
 * tapping a service opens FwWebViewActivity with the service's title and url.
 */
package net.bellevik.www.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.leo.magic.screen.ScreenAspect;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.bellevik.www.R;
import net.bellevik.www.activity.FwWebViewActivity;
import net.bellevik.www.activity.GovernmentActivity;
import net.bellevik.www.bean.ArticleClasses;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.glide.ImageUtils;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.view.CircularImage;

import okhttp3.FormBody;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 功能：政务 - 办事服务
 */
public class LongServicePage extends BaseFragment implements RecyclerArrayAdapter
        .OnMoreListener, SwipeRefreshLayout.OnRefreshListener {
    // 屏幕适配切面在 onCreate 执行时使用的连接点
    private static JoinPoint.StaticPart onCreateJoinPoint = null;
    private AppBarLayout appbar;
    /**
     * Vertical list of sections, one row per ArticleListBean. Its first visible position drives
     * which tab is highlighted.
     */
    private EasyRecyclerView recyclerView;
    private SwipeRefreshLayout swMain;
    /**
     * Top grid whose adapter holds the banner header at position 0, followed by the items of class
     * 752.
     */
    private EasyRecyclerView rvMain;
    private EasyRecyclerView rvTitles;
    private TopServiceListAdapter serviceMianAdapter;
    ServiceParentAdapter adapter;
    TitleAdapter titleAdapter;

    static {
        // Runs once when the class loads. It builds the static description of onCreate's execution
        // (public, one Bundle parameter, void) that each onCreate call wraps in a join point.
        Factory factory = new Factory("LongServicePage.java", LongServicePage.class);
        onCreateJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreate", "net.bellevik.www.fragment.LongServicePage",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 62);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // The screen aspect's around advice is called with this join point before the base
            // onCreate runs. Any throwable from either call leaves through sneakyThrow unchanged.
            JoinPoint point = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
            ScreenAspect.aspectOf().around(point);
            super.onCreate(savedInstanceState);
        } catch (Throwable throwable) {
            // sneakyThrow always throws, so this throw is never reached. It only lets the catch
            // block end in a throw under the language's flow rules.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here (attachToRoot false), because the fragment framework adds
        // the returned view to the container itself.
        View view = inflater.inflate(R.layout.service_page, container, false);
        initView(view);
        return view;
    }

    private List<ArticleListBean> newsList;

    private void initView(View view) {
        appbar = view.findViewById(R.id.appbar);
        recyclerView = view.findViewById(R.id.recyclerView);
        swMain = view.findViewById(R.id.sw_main);
        rvMain = view.findViewById(R.id.rv_main);
        rvTitles = view.findViewById(R.id.rv_titles);
        // Three columns, with vertical scrolling disabled on the grid itself, so scrolling is left
        // to the enclosing layout.
        rvMain.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager
                .VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The tab grid uses four columns, so eight classes make two rows of tabs.
        rvTitles.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager
                .VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        serviceMianAdapter = new TopServiceListAdapter(getActivity());
        rvMain.setAdapter(serviceMianAdapter);
        // The header takes position 0 of serviceMianAdapter. TopServiceListAdapter's span lookup
        // gives that position the full three-column width. Tapping the header opens
        // GovernmentActivity.
        serviceMianAdapter.addHeader(new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                return LayoutInflater.from(getActivity()).inflate(R.layout
                        .service_banner_head, parent, false);
            }

            @Override
            public void onBindView(View headerView) {
                headerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), GovernmentActivity.class));
                    }
                });
            }
        });
        titleAdapter = new TitleAdapter(getActivity());
        rvTitles.setAdapter(titleAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            rvMain.setNestedScrollingEnabled(false);
        }
        swMain.setColorSchemeResources(R.color.main);
        adapter = new ServiceParentAdapter(getActivity());
        // setAdapterWithProgress shows a progress view until the adapter receives data.
        recyclerView.setAdapterWithProgress(adapter);
        // When the error view is shown, loading of more items is resumed. Tapping the error view
        // re-runs the full class list load through onMoreShow.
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
        swMain.setOnRefreshListener(this);
        // verticalOffset is 0 when the app bar is fully expanded and becomes negative as it
        // collapses. For example, at -120 pull-to-refresh is disabled, so a downward drag expands
        // the bar before it can trigger a refresh.
        appbar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> swMain.setEnabled
                (verticalOffset >= 0));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The first visible section position is used directly as the tab index. On an
                // empty list it is RecyclerView.NO_POSITION (-1), so no tab matches and every tab
                // is drawn black.
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                titleAdapter.setCurrentPos(firstVisiblePosition);
            }
        });
        // The app bar collapses with animation first. The scroller then puts the section at the
        // tab's index at the top of the list, not merely somewhere in view.
        titleAdapter.setOnItemClickListener(position -> {
            appbar.setExpanded(false, true);
            TopSmoothScroller topSmoothScroller = new TopSmoothScroller(getActivity());
            topSmoothScroller.setTargetPosition(position);
            layoutManager.startSmoothScroll(topSmoothScroller);
        });
        serviceMianAdapter.setOnItemClickListener(
                position -> {
                    ArticleListBean.DataBean dataBean = serviceMianAdapter.getAllData().get
                            (position);
                    Intent intent = new Intent(getActivity(), FwWebViewActivity.class);
                    intent.putExtra("title", dataBean.title);
                    intent.putExtra("url", dataBean.url);
                    startActivity(intent);
                });
    }

    @Override
    protected void onFragmentFirstVisible() {
        // The first time the fragment becomes visible, it loads both the class list and the top
        // grid.
        onRefresh();
    }

    @Override
    public void onMoreShow() {
        // Rather than loading a next page, this reloads the whole class list and all of its
        // sections.
        getData();
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onRefresh() {
        // Both loads run in parallel. Only the getData path stops the refresh spinner, since
        // getHeadData never touches swMain.
        getData();
        getHeadData();
    }

    /**
     * Posts rootId 752 to the articleClasses endpoint on a pool thread. If the activity is gone
     * when the reply arrives, the reply is dropped and the spinner is left as it is.
     */
    public void getData() {
        ThreadPoolManager.getInstance().execute(() -> {
            FormBody.Builder build = HttpUtils.getBuild().add("rootId", "752");
            String post = MyOkhttp.get(Contast.articleClasses, build.build());
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> { // UI 线程
                    DataUtils.checkData(post, new DataUtils.CheckDataListener() {

                        @Override
                        public void success(String data, String msg) {
                            ArticleClasses articleClasses = new Gson().fromJson(data, ArticleClasses.class);
                            // An empty or unparsable class list leaves the current tabs and
                            // sections on screen; nothing is cleared, only the spinner stops.
                            if (articleClasses != null && articleClasses.data != null && articleClasses.data.size() > 0) {
                                titleAdapter.clear();
                                // 记录原始顺序后排序
                                for (int i = 0; i < articleClasses.data.size(); i++) {
                                    // Stores each class's position in server order before sorting.
                                    // For example, a server order A, B, C gives A.sort 0, B.sort
                                    // 1, C.sort 2, whatever order the sort then puts them in.
                                    // getDetailData copies this value into each section's ids.
                                    articleClasses.data.get(i).sort = i;
                                }
                                Collections.sort(articleClasses.data);
                                titleAdapter.addAll(articleClasses.data);
                                // The tabs are already filled. The sorted classes now drive one
                                // section request each.
                                getDetailData(articleClasses.data);
                            } else swMain.setRefreshing(false);
                        }

                        @Override
                        public void fail(String msg) {
                            ToastUtils.toast(msg);
                            // A failed class list clears the sections but leaves the existing tabs
                            // in place.
                            adapter.clear();
                            adapter.pauseMore();
                            swMain.setRefreshing(false);
                        }

                        @Override
                        public void nul() {
                            adapter.clear();
                            adapter.pauseMore();
                            swMain.setRefreshing(false);
                        }
                    });
                });
            }
        });
    }

    /**
     * Each call replaces this.newsList with a fresh list, and the callbacks of this round keep a
     * reference to it through the local variable. Replies from an earlier round therefore add only
     * to that round's own list.
     */
    final void getDetailData(List<ArticleClasses.DataBean> classesDataList) {
        List<ArticleListBean> newsList = this.newsList = new ArrayList<>();
        for (ArticleClasses.DataBean datum : classesDataList) {
            // One pool task per class, so replies can arrive in any order. Every add to newsList
            // happens inside runOnUiThread, so the list is only touched on the UI thread.
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Asks for the first page of up to 20 services of one class (start 0, limit
                    // 20).
                    FormBody.Builder build = HttpUtils.getBuild().add("start", "0").add("limit", "20").add("classId", "" + datum.id);
                    String post = MyOkhttp.get(Contast.articleList, build.build());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() { // UI 线程
                            @Override
                            public void run() {
                                DataUtils.checkData(post, new DataUtils.CheckDataListener() {

                                    @Override
                                    public void success(String data, String msg) {
                                        ArticleListBean articleListBean = new Gson().fromJson(data, ArticleListBean.class);
                                        // msg is reused to carry the class name shown in the
                                        // section header. ids carries the class's position in the
                                        // server's order.
                                        articleListBean.msg = datum.name;
                                        articleListBean.ids = datum.sort;
                                        newsList.add(articleListBean);
                                        // Sections appear only once every class has replied. For
                                        // example, with 5 classes, nothing changes on screen until
                                        // the fifth success, which sorts the 5 sections, replaces
                                        // the adapter's contents and stops the spinner.
                                        if (newsList.size() == classesDataList.size()) {
                                            {
                                                Collections.sort(newsList);
                                                adapter.clear();
                                                adapter.addAll(newsList);
                                                swMain.setRefreshing(false);
                                            }
                                        }
                                    }

                                    @Override
                                    public void fail(String msg) {
                                        ToastUtils.toast(msg);
                                        // Any failed class empties the collected replies and the
                                        // visible sections, so the count can no longer reach the
                                        // total in this round; the spinner stops here instead.
                                        newsList.clear();
                                        adapter.clear();
                                        adapter.pauseMore();
                                        swMain.setRefreshing(false);
                                    }

                                    @Override
                                    public void nul() {
                                        // An empty reply is treated like a failure, except that no
                                        // toast is shown.
                                        newsList.clear();
                                        adapter.clear();
                                        adapter.pauseMore();
                                        swMain.setRefreshing(false);
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }
    }

    private void getHeadData() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Loads up to 20 services of the root class 752 itself for the top grid. The grid
                // is replaced only by a non-empty list; on failure a toast is shown, and an empty
                // reply keeps the previous items.
                FormBody.Builder build = HttpUtils.getBuild().add("start", "0").add("limit", "20").add("classId", "752");
                String post = MyOkhttp.get(Contast.articleList, build.build());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() { // UI 线程
                        @Override
                        public void run() {
                            DataUtils.checkData(post, new DataUtils.CheckDataListener() {

                                @Override
                                public void success(String data, String msg) {
                                    ArticleListBean articleListBean = new Gson().fromJson(data, ArticleListBean.class);
                                    if (articleListBean != null && articleListBean.data != null && articleListBean.data.size() > 0) {
                                        serviceMianAdapter.clear();
                                        serviceMianAdapter.addAll(articleListBean.data);
                                    }
                                }

                                @Override
                                public void fail(String msg) {
                                    ToastUtils.toast(msg);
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

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * One row per section. Each row is bound by ServiceParentHolder, which builds that section's
     * inner grid.
     */
    class ServiceParentAdapter extends RecyclerArrayAdapter<ArticleListBean> {
        ServiceParentAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new ServiceParentHolder(parent);
        }
    }

    class TitleAdapter extends RecyclerArrayAdapter<ArticleClasses.DataBean> {
        TitleAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new TitleChildHolder(parent);
        }

        /**
         * Index of the highlighted tab. It starts at 0, so the first tab is highlighted before any
         * scroll happens.
         */
        int pos = 0;

        @Override
        public void OnBindViewHolder(BaseViewHolder holder, int position) {
            // The tab at index pos gets the main color and every other tab gets black. The color
            // is set on each bind, so recycled views never keep an old highlight.
            super.OnBindViewHolder(holder, position);
            ((TitleChildHolder) holder).tvTabTitle.setTextColor(pos == position ? getResources
                    ().getColor(R.color.main) : getResources().getColor(R.color.black));
        }

        /**
         * This is called on every scroll callback and rebinds all tabs each time, even when pos
         * has not changed.
         */
        void setCurrentPos(int pos) {
            this.pos = pos;
            this.notifyDataSetChanged();
        }

        class TitleChildHolder extends BaseViewHolder<ArticleClasses.DataBean> {
            private TextView tvTabTitle;

            TitleChildHolder(ViewGroup parent) {
                super(parent, R.layout.text_view);
                tvTabTitle = $(R.id.tv_tab_title);
            }

            @Override
            public void setData(ArticleClasses.DataBean data) {
                tvTabTitle.setText(data.name);
            }
        }
    }

    class ServiceParentHolder extends BaseViewHolder<ArticleListBean> {
        private TextView tvParent;
        private EasyRecyclerView rvParent;

        /**
         * Inflates service_parent_item and sets up a three-column inner grid that does not scroll
         * by itself, so it scrolls with the outer section list.
         */
        ServiceParentHolder(ViewGroup parent) {
            super(parent, R.layout.service_parent_item);
            tvParent = $(R.id.tv_parent);
            rvParent = $(R.id.rv_parent);
            rvParent.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager
                    .VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        }

        /**
         * Each bind creates a new ServiceListAdapter, so a recycled row drops the previous
         * section's services. The header shows the class name in 【】 brackets.
         */
        @Override
        public void setData(ArticleListBean data) {
            tvParent.setText("【" + data.msg + "】");
            ServiceListAdapter adapter = new ServiceListAdapter(getActivity());
            rvParent.setAdapter(adapter);
            adapter.addAll(data.data);
            // The click position indexes this row's own adapter, so the intent carries the tapped
            // service's title and url.
            adapter.setOnItemClickListener(position -> {
                ArticleListBean.DataBean dataBean = adapter.getAllData().get(position);
                Intent intent = new Intent(getActivity(), FwWebViewActivity.class);
                intent.putExtra("title", dataBean.title);
                intent.putExtra("url", dataBean.url);
                startActivity(intent);
            });
        }
    }

    class ServiceListAdapter extends RecyclerArrayAdapter<ArticleListBean.DataBean> {
        public ServiceListAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(parent);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // getCount() is the number of data items, so only the slot right after the last item
            // gets the full width of 3. For example, with 7 items, positions 0 to 6 take one
            // column each and position 7 spans the whole row.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView
                        .getLayoutManager();

                layoutManager.setSpanSizeLookup(
                        new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {

                                if (position == getCount()) {
                                    return 3;
                                } else {
                                    return 1;
                                }
                            }
                        });
            }
        }
    }

    class ViewHolder extends BaseViewHolder<ArticleListBean.DataBean> {
        private CircularImage ivIcon;
        private TextView tvName;

        public ViewHolder(ViewGroup parent) {
            super(parent, R.layout.service_item);
            ivIcon = $(R.id.iv_icon);
            tvName = $(R.id.tv_name);
        }

        @Override
        public void setData(ArticleListBean.DataBean data) {
            tvName.setText(data.title);
            // Loads the service's small image from its resources into the round icon view.
            ImageUtils.loadImage(getContext(), data.resources.smallImg, ivIcon);
        }
    }

    class TopServiceListAdapter extends RecyclerArrayAdapter<ArticleListBean.DataBean> {
        public TopServiceListAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(parent);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView
                        .getLayoutManager();

                layoutManager.setSpanSizeLookup(
                        new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // Position 0 is the banner header added in initView and spans all
                                // three columns. With 6 services, positions 1 to 6 fill two rows
                                // of three beneath it.
                                if (position == 0) {
                                    return 3;
                                } else {
                                    return 1;
                                }
                            }
                        });
            }
        }
    }

    /**
     * SNAP_TO_START aligns the target's top or left edge with the start of the list. The default
     * only scrolls far enough to bring the target into view.
     */
    public class TopSmoothScroller extends LinearSmoothScroller {

        public TopSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return SNAP_TO_START;
        }
    }

}
