/*
 * Shows a paged news list for one article class, with an optional image banner and a row of
 * sub-class buttons as list headers. onRefresh (run on first visibility and on swipe) resets the
 * page counter and header map and calls getData, which fetches 20 items on a pool thread and
 * handles the reply on the UI thread. A page-0 reply replaces the list, may move up to three items
 * into a banner, then calls getTopic, whose reply always ends in addHead rebuilding the headers.
 * Later pages come from the load-more footer through onMoreShow. The page counter, the current
 * class id and the header map are shared by all of these paths.
 */
package net.bellevik.www.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.JZVideoPlayerStandard;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.bellevik.www.R;
import net.bellevik.www.activity.WebViewActivity;
import net.bellevik.www.adapter.BaseNewsAdapter;
import net.bellevik.www.bean.ArticleClasses;
import net.bellevik.www.bean.ArticleListBean;
import net.bellevik.www.glide.ImageUtils;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.FormatTranlate;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;

import okhttp3.FormBody;

public class LocationBaseNewsFragment extends BaseFragment implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Number of pages loaded so far. It gives the request offset as page * 20 (page 2 asks for
     * start 40) and only advances after a reply that contains items.
     */
    private int page = 0;
    private EasyRecyclerView recyclerView;
    private BaseNewsAdapter adapter;
    /**
     * Header views keyed "banner" and "topic". They are filled while page 0 loads, read by
     * addHead, and emptied on refresh and on a topic switch so old headers do not come back.
     */
    private Map<String, RecyclerArrayAdapter.ItemView> headers = new HashMap<>();
    /**
     * Class whose articles are listed now; a topic button can change it to a sub-class.
     */
    private String classesId;
    /**
     * Root class from the arguments; it stays fixed so the topic row and a refresh always go back
     * to it.
     */
    private String topicId;
    private int firstVisibleItem;
    private int lastVisibleItem;
    private List<ArticleListBean.DataBean> historyList;

    /**
     * The int id is stored as a string argument (7 becomes "7"), which onCreateView reads back, so
     * the fragment needs to be built here to have its class.
     */
    public static LocationBaseNewsFragment getInstance(int classesId) {
        LocationBaseNewsFragment fragment = new LocationBaseNewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("classesId", "" + classesId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onFragmentFirstVisible() {
        onRefresh();
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        // Any playing video is paused when the page is hidden, as onPause does below.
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
        // Reads the argument set by getInstance; both ids start equal and only classesId changes
        // later.
        classesId = getArguments().getString("classesId");
        topicId = classesId;
        View view = inflater.inflate(R.layout.base_news_page, container, false);
        initView(view);
        return view;
    }


     /**
      * The request runs on a pool thread. Its reply is handed to the UI thread only while the
      * fragment still has an activity, and is dropped otherwise.
      */
     protected void getData(String url) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //设置接口中传递的参数
                FormBody.Builder builder = HttpUtils.getBuild()
                        .add("start", String.valueOf(page * 20))
                        .add("limit", "20")
                        .add("classId", classesId);
                // The query sends start = page * 20, limit 20 and the current classId.
                String post = MyOkhttp.get(url, builder.build());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //处理返回的数据
                            DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                                @Override
                                public void success(String result, String msg) {
                                    //自己对对应实体类处理

                                    ArticleListBean bean = new Gson().fromJson(result, ArticleListBean.class);
                                    // A reply with at least one item. An empty or missing list
                                    // goes to the else branch.
                                    if (bean != null && bean.data != null && bean.data.size() > 0) {
                                        // Page 0 replaces the list, so the adapter is cleared
                                        // before anything is added.
                                        if (page == 0) {
                                            List<ArticleListBean.DataBean> banners = new ArrayList<>();
                                            adapter.clear();
                                            CopyOnWriteArrayList<ArticleListBean.DataBean> dataBeans = bean.data;
                                            // A banner is only built when at least 4 items
                                            // arrived. Up to 3 items that are not type 4 and have
                                            // a small image are moved out of the list into the
                                            // banner.
                                            if (dataBeans.size() >= 4) {
                                                // Removing items inside this loop is allowed because
                                                // an iterator over a CopyOnWriteArrayList walks a
                                                // snapshot. The banner header is put again for every
                                                // pick, but it holds the same growing list, so all
                                                // picked items show.
                                                for (ArticleListBean.DataBean dataBean : dataBeans) {
                                                    if (dataBean.type != 4) {
                                                        if (dataBean.resources != null && dataBean.resources.smallImg != null) {
                                                            dataBeans.remove(dataBean);
                                                            banners.add(dataBean);
                                                            headers.put("banner", getBannerHead(banners));
                                                            if (banners.size() == 3) {
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // These are the items left after the banner picks;
                                            // with fewer than 4 items nothing is picked.
                                            adapter.addAll(dataBeans);
                                            // Topics are fetched after the rows are in place.
                                            // Their reply calls addHead, which adds the banner
                                            // stored above as well.
                                            getTopic();
                                            page++;
                                        } else {
                                            adapter.addAll(bean.data);
                                            page++;
                                        }
                                    } else {
                                        // An empty first page drops old headers and rows but still
                                        // fetches topics, so the topic row can show above an empty
                                        // list.
                                        if (page == 0) {
                                            adapter.removeAllHeader();
                                            adapter.clear();
                                            getTopic();
                                        }
                                        // The adapter is still given an empty batch, so it
                                        // registers that this load ended with no new rows.
                                        adapter.addAll(new ArrayList<ArticleListBean.DataBean>());
                                    }
                                }

                                @Override
                                public void fail(String msg) {
                                    ToastUtils.toast(msg);
                                    // On failure of the first page the old headers and rows are
                                    // removed. pauseMore stops automatic loading until the error
                                    // footer resumes it.
                                    if (page == 0) {
                                        adapter.removeAllHeader();
                                        adapter.clear();

                                    }

                                    adapter.pauseMore();
                                }

                                @Override
                                public void nul() {
                                    // Same as fail, without a toast.
                                    if (page == 0) {
                                        adapter.removeAllHeader();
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
     * Fetches the sub-classes of the root topicId rather than of classesId, so the row stays the
     * same after a topic button switches the list. Every outcome calls addHead, so the banner is
     * shown even when this request fails.
     */
    private void getTopic() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //设置接口中传递的参数
                FormBody.Builder builder = HttpUtils.getBuild()
                        .add("rootId", topicId);
                String post = MyOkhttp.get(Contast.articleClasses, builder.build());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //处理返回的数据
                            DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                                @Override
                                public void success(String result, String msg) {
                                    //自己对对应实体类处理
                                    ArticleClasses classes = new Gson().fromJson(result, ArticleClasses.class);
                                    if (classes.data != null && classes.data.size() > 0) {
                                        // The topic header is stored first so that addHead places
                                        // it after the banner.
                                        headers.put("topic", new TopicHead(classes.data));
                                        addHead();
                                    } else {
                                        addHead();
                                    }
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
     * Builds a header like TopicHead: a topic_head_item layout whose horizontal list shows the
     * given classes.
     */
    private RecyclerArrayAdapter.ItemView getTopicHeader(final List<ArticleClasses.DataBean> data) {
        return new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                return LayoutInflater.from(getContext()).inflate(R.layout.topic_head_item, parent, false);
            }

            @Override
            public void onBindView(View headerView) {
                TopicViewHolder holder = new TopicViewHolder(headerView);
                holder.rvTop.setAdapter(new RecyclerArrayAdapter<ArticleClasses.DataBean>(getContext(), data) {
                    @Override
                    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                        return new TopicItemViewHolder(parent);
                    }
                });
            }
        };
    }

    /**
     * Header for the sub-class row. Each bind creates a new holder and a new adapter over the same
     * list.
     */
    class TopicHead implements RecyclerArrayAdapter.ItemView {
        private List<ArticleClasses.DataBean> dataBeans;

        TopicHead(List<ArticleClasses.DataBean> dataBeans) {
            this.dataBeans = dataBeans;
        }

        @Override
        public View onCreateView(ViewGroup parent) {
            return LayoutInflater.from(getContext()).inflate(R.layout.topic_head_item, parent, false);
        }

        @Override
        public void onBindView(View headerView) {
            TopicViewHolder holder = new TopicViewHolder(headerView);
            holder.rvTop.setAdapter(new RecyclerArrayAdapter<ArticleClasses.DataBean>(getContext(), dataBeans) {
                @Override
                public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                    return new TopicItemViewHolder(parent);
                }
            });
        }
    }

    /**
     * Wraps the horizontal list inside the topic header and gives it a horizontal
     * LinearLayoutManager.
     */
    class TopicViewHolder {
        private EasyRecyclerView rvTop;

        TopicViewHolder(View view) {
            rvTop = view.findViewById(R.id.rv_top);
            rvTop.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        }
    }

    /**
     * One button per sub-class; a tap reloads the list for that sub-class.
     */
    class TopicItemViewHolder extends BaseViewHolder<ArticleClasses.DataBean> {
        /**
         * Java runs this field initializer after the super constructor has inflated the item
         * layout, so the lookup can find the button.
         */
        private Button btTitle = $(R.id.bt_title);

        TopicItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.topic_head_holder_item);
        }

        @Override
        public void setData(final ArticleClasses.DataBean data) {
            btTitle.setText(data.name);
            btTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only classesId changes; topicId keeps the root, so the next topic fetch
                    // returns the same row and a swipe refresh goes back to the root class.
                    classesId = "" + data.id;
                    // Shows the refresh spinner, because this reload is not started by a swipe.
                    recyclerView.setRefreshing(true);
                    // Headers and page are reset in the same way as in onRefresh, so the reload
                    // behaves like a fresh first page.
                    headers.clear();
                    page = 0;
                    getData(Contast.articleList);

                }
            });
        }
    }

    /**
     * Binds the banner view and sets it to loop on its own every 5000 ms.
     */
    public class BannerViewHolder {
        private Banner banner;

        BannerViewHolder(View view) {
            banner = view.findViewById(R.id.banner);
            banner.isAutoLoop(true);
            banner.setLoopTime(5000);
        }
    }

    /**
     * Banner pages for the picked articles. getData only picks items whose resources and smallImg
     * are both non-null, so onBindView can read smallImg directly.
     */
    public class ImageAdapter extends BannerAdapter<ArticleListBean.DataBean, ImageAdapter.ImageHolder> {

        public ImageAdapter(List<ArticleListBean.DataBean> list) {
            super(list);
        }

        @Override
        public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_item_image, parent, false);
            return new ImageHolder(view);
        }

        @Override
        public void onBindView(ImageHolder holder, ArticleListBean.DataBean data, int position, int size) {
            ImageUtils.loadImage(getContext(), data.resources.smallImg, holder.itemView);
        }

        public class ImageHolder extends RecyclerView.ViewHolder {
            public ImageHolder(View view) {
                super(view);
            }
        }
    }

    /**
     * Headers are re-added in a fixed order, banner first and then topic. If the map is empty, the
     * current headers are only removed.
     */
    private void addHead() {
        adapter.removeAllHeader();
        if (headers.size() > 0) {
            if (headers.get("banner") != null) {
                adapter.addHeader(headers.get("banner"));
            }
            if (headers.get("topic") != null) {
                adapter.addHeader(headers.get("topic"));
            }
            // With rows present only the first two positions, where the headers sit, are redrawn.
            // With no rows the whole list is refreshed.
            if (adapter.getAllData().size() > 0) {
                adapter.notifyItemRangeChanged(0, 2);
            } else {
                adapter.notifyDataSetChanged();
            }
            // Scrolls to the top so the rebuilt headers are in view.
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Keeps a reference to the list, so items added to it after this call still reach the banner
     * adapter at bind time.
     */
    private RecyclerArrayAdapter.ItemView getBannerHead(final List<ArticleListBean.DataBean> bannerList) {
        return new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                return LayoutInflater.from(getContext()).inflate(R.layout.banner_item, parent, false);
            }

            @Override
            public void onBindView(View headerView) {
                BannerViewHolder holder = new BannerViewHolder(headerView);

                holder.banner
                        .setAdapter(new ImageAdapter(bannerList))
                        .setIndicator(new CircleIndicator(getContext()))
                        // 指示器靠右
                        .setIndicatorGravity(IndicatorConfig.Direction.RIGHT)
                        .setOnBannerListener((data, position) -> {
                            // A banner tap opens the article the same way a list tap does: title,
                            // url with "&from=1" appended as is, and id as a string.
                            ArticleListBean.DataBean dataBean = (ArticleListBean.DataBean) data;
                            Intent intent =new Intent(getContext(), WebViewActivity.class);
                            intent.putExtra("title", dataBean.title);
                            intent.putExtra("url", dataBean.url+"&from=1");
                            intent.putExtra("id", ""+dataBean.id);
                            // Starts the activity only if the fragment still has a context.
                            if (getContext()!=null) {
                                getContext().startActivity(intent);
                            }
                        });
            }
        };

    }

    /**
     * Sets up the list, its load-more, no-more and error footers, row taps and swipe refresh.
     * setAdapterWithProgress shows a progress view until data arrives.
     */
    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setRefreshingColorResources(getSwipeRefreshLayoutColor());
        adapter = new BaseNewsAdapter(getActivity());
        recyclerView.setAdapterWithProgress(adapter);
        // When the load-more footer appears, the adapter calls onMoreShow, which fetches the next
        // page.
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_nomore);
        // Showing the error footer resumes load-more, and tapping it retries the same page through
        // onMoreShow.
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
                //获取历史记录并加入历史记录
                String hisList = ShareUtils.getHisList();
                List<ArticleListBean.DataBean> resultList = new ArrayList<>();
                if (!TextUtils.isEmpty(hisList) && hisList.contains("[")) {
                    resultList = FormatTranlate.String2HisList(hisList);
                }
                // The tapped article goes into the stored history before the article page opens.
                ArticleListBean.DataBean data = adapter.getAllData().get(position);
                // The article is removed first so a repeat visit moves it to the end instead of
                // duplicating it. The list is capped at 10: when full, the oldest (index 0) is
                // dropped before the new item is appended.
                if (resultList.contains(data)) {
                    resultList.remove(data);
                }
                if (resultList.size() == 10) {
                    resultList.remove(0);
                }
                resultList.add(data);
                ShareUtils.setHisList(FormatTranlate.HisList2String(resultList));

                //跳转到文章页面
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", data.title);
                // The url gets "&from=1" appended without any check, exactly as for banner taps.
                intent.putExtra("url", data.url+"&from=1");
                intent.putExtra("id", ""+data.id);
                startActivity(intent);
            }
        });

        // A swipe calls onRefresh.
        recyclerView.setRefreshListener(this);
    }


    @Override
    public void onMoreShow() {
        // Uses the current page counter, which a non-empty page-0 load has already advanced past
        // 0.
        getData(Contast.articleList);

    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onRefresh() {
        // Goes back to the root class, so a refresh after a topic switch lists the root again.
        classesId = topicId;
        headers.clear();
        page = 0;
        getData(Contast.articleList);
    }
}
