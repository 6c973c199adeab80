/*
 * Shows a paged list of articles for one class id, fetched 20 at a time on a pool thread and
 * applied on the UI thread, where a response check routes the result to success, fail or empty
 * callbacks that fill, clear or pause the adapter. The page field is the shared cursor: a refresh
 * rewinds it to 0 so the next successful response replaces the list, and each non-empty page
 * advances it. In video mode a refresh first loads a header with the lead video, five day buttons
 * and a calendar row. Picking a day sets the earliest and latest bounds that later requests send,
 * then refreshes. Tapping a row stores it in a saved history list and opens it in a web view.
 */
package net.bellevik.www.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.bellevik.www.R;
import net.bellevik.www.activity.WebViewActivity;
import net.bellevik.www.adapter.BaseNewsAdapter;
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
import net.bellevik.www.widget.MyVideoPlayer;

import okhttp3.FormBody;

/**
 * Acts as its own load-more, pull-to-refresh and click listener, so the adapter footer, the swipe
 * layout and the header's day buttons all call back into this one instance.
 */
public class BaseNewsFragment extends BaseFragment implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private EasyRecyclerView recyclerView;
    /**
     * Held as a string because it is read back from the arguments bundle as one; sent as classId
     * on every list and header request.
     */
    private String classesId;
    BaseNewsAdapter adapter;
    /**
     * Zero-based page index. The request offset is page * 20, so page 2 asks for start=40.
     * onRefresh sets it to 0, and only a non-empty successful page advances it.
     */
    private int page = 0;
    private int lastVisibleItem;
    private int firstVisibleItem;
    private List<ArticleListBean.DataBean> historyList;
    /**
     * Read from the arguments with a default of false. When true, refresh goes through
     * getHeadVideo first and every list item is given type 4.
     */
    private boolean isVideo;

    /**
     * Day bounds in the unpadded form year-month-day plus a time, e.g. Y-3-5 0:0:0 and Y-3-5
     * 23:59:59 for year Y. Empty means no filter, and requests send them only when both are
     * non-empty.
     */
    String earliest = "";
    String latest = "";

    /**
     * Parses the lead item's pubTime into date; it is used only inside the header binder on the UI
     * thread.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Reference day for the five day buttons and for the calendar's start and maximum. It is set
     * only while null, so later refreshes keep the same five days.
     */
    Date date;

    /**
     * Non-video factory: no isVideo flag is stored, so onCreateView reads the default false.
     */
    public static BaseNewsFragment getInstance(int classesId) {
        BaseNewsFragment basePage = new BaseNewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("classesId", "" + classesId);
        basePage.setArguments(bundle);
        return basePage;

    }

    /**
     * Same as the one-argument factory, but also stores the video flag.
     */
    public static BaseNewsFragment getInstance(int classesId, boolean isVideo) {
        BaseNewsFragment basePage = new BaseNewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("classesId", "" + classesId);
        bundle.putBoolean("isVideo", isVideo);
        basePage.setArguments(bundle);
        return basePage;
    }

    @Override
    protected void onFragmentFirstVisible() {
        // The first load is a full refresh, so it starts from page 0 and, in video mode, fetches
        // the header before the list.
        onRefresh();
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        if (!isVisible) {
            // Hiding the tab stops any playing video.
            JZVideoPlayerStandard.releaseAllVideos();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        JZVideoPlayerStandard.releaseAllVideos();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null here, which holds when the instance comes from one of
        // the getInstance factories.
        classesId = getArguments().getString("classesId");
        isVideo = getArguments().getBoolean("isVideo", false);
        View view = inflater.inflate(R.layout.base_news_page, container, false);
        initView(view);
        return view;
    }

    /**
     * Requests limit 20 at offset page * 20 from url, then applies the response on the UI thread.
     * The page value sent and the page checked in the callbacks are both read from the field at
     * their own moment.
     */
    protected void getData(final String url) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder build = HttpUtils.getBuild()
                        .add("start", "" + page * 20)
                        .add("limit", "20")
                        .add("classId", classesId);
                // The date bounds are sent only as a pair.
                if (!TextUtils.isEmpty(earliest) && !TextUtils.isEmpty(latest)) {
                    build.add("earliest", earliest).add("latest", latest);
                }
                if (isVideo) {
                    // List requests in video mode add displayNe=5; the header request sends
                    // display=5 instead.
                    build.add("displayNe", "5");
                }
                String s = MyOkhttp.get(url, build.build());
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
                                ArticleListBean articleListBean = new Gson().fromJson(json, ArticleListBean.class);
                                if (articleListBean != null && articleListBean.data != null && articleListBean.data.size() > 0) {
                                    // Every item in a video list is set to type 4 before it is
                                    // added, replacing whatever type the response carried.
                                    if (isVideo) {
                                        for (ArticleListBean.DataBean dataBean : articleListBean.data) {
                                            dataBean.type = 4;
                                        }
                                    }
                                    // The first page replaces the old items only when its data
                                    // arrives, so a refresh does not blank the list in advance.
                                    if (page == 0) {
                                        adapter.clear();
                                    }
                                    adapter.addAll(articleListBean.data);
                                    page++;
                                } else {
                                    if (page == 0) {
                                        adapter.clear();
                                    }
                                    // An empty addAll still reports a finished load of zero items
                                    // to the adapter, ending the load-more cycle; page is not
                                    // advanced.
                                    adapter.addAll(new ArrayList<ArticleListBean.DataBean>());
                                }
                            }

                            @Override
                            public void fail(String message) {
                                ToastUtils.toast(message);
                                if (page == 0) {
                                    adapter.clear();
                                }
                                // pauseMore stops automatic loading. page is unchanged, so a retry
                                // asks for the same offset again.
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

    /**
     * Creates the adapter and wires the list, its footers and its listeners; getData depends on
     * adapter, so it must not run before onCreateView.
     */
    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setRefreshingColorResources(getSwipeRefreshLayoutColor());
        adapter = new BaseNewsAdapter(getActivity());
        recyclerView.setAdapterWithProgress(adapter);
        // Showing the more footer calls onMoreShow, which fetches the page at the current index.
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_nomore);
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                // When the error footer appears, loading is resumed; tapping it requests the same
                // page again through onMoreShow.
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
                // History is stored as one string and is parsed only if it contains a bracket;
                // otherwise a new empty list is used.
                String hisListString = ShareUtils.getHisList();
                List<ArticleListBean.DataBean> dataBeans = null;
                if (TextUtils.isEmpty(hisListString) || !hisListString.contains("[")) {
                    dataBeans = new ArrayList<>();
                } else {
                    dataBeans = FormatTranlate.String2HisList(hisListString);
                }
                ArticleListBean.DataBean dataBean = adapter.getAllData().get(position);
                // Removing an existing equal entry and then appending moves a reopened article to
                // the end, so each article appears once and the last is the newest. The match uses
                // DataBean's equals.
                if (dataBeans.contains(dataBean)) {
                    dataBeans.remove(dataBean);
                }
                // Caps the history at 10. Removing index 0 drops the oldest entry.
                if (dataBeans.size() == 10) {
                    dataBeans.remove(0);
                }
                dataBeans.add(dataBean);
                ShareUtils.setHisList(FormatTranlate.HisList2String(dataBeans));
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", dataBean.title);
                // &from=1 is appended directly to the article url before it is opened.
                intent.putExtra("url", dataBean.url + "&from=1");
                intent.putExtra("id", "" + dataBean.id);
                startActivity(intent);
            }
        });
        recyclerView.setRefreshListener(this);
        // Forwards row attach and detach events to the player library's static hooks, with
        // R.id.video_player as the player view id inside each row.
        recyclerView.getRecyclerView().addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                JZVideoPlayer.onChildViewAttachedToWindow(view, R.id.video_player);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                JZVideoPlayer.onChildViewDetachedFromWindow(view);
            }
        });
    }

    private void addListener() {
        recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Records the first and last visible positions on every scroll event.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }


    @Override
    public void onMoreShow() {
        // Loads the page at the current index; page was already advanced by the previous success.
        getData(Contast.articleList);
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onRefresh() {
        // Stops video, shows the spinner and rewinds to page 0, so the next success replaces the
        // list.
        JZVideoPlayerStandard.releaseAllVideos();
        recyclerView.setRefreshing(true);
        page = 0;
        // In video mode the header request runs first and calls getData on success, fail and empty
        // alike, so the list load always follows it while the fragment is attached.
        if (isVideo) {
            getHeadVideo();
        } else {
            getData(Contast.articleList);
        }

    }

    /**
     * Requests the lead items with display=5 under the same class id and day bounds, rebuilds the
     * header on a non-empty success, then continues with getData.
     */
    private void getHeadVideo() {
        ThreadPoolManager.getInstance().execute(() -> {
            FormBody.Builder build = HttpUtils.getBuild()
                    .add("display", "5")
                    .add("classId", classesId);
            if (!TextUtils.isEmpty(earliest) && !TextUtils.isEmpty(latest)) {
                build.add("earliest", earliest).add("latest", latest);
            }
            String s = MyOkhttp.get(Contast.articleList, build.build());
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> DataUtils.checkData(s, new DataUtils.CheckDataListener() {
                @Override
                public void success(String json, String message) {
                    ArticleListBean articleListBean = new Gson().fromJson(json, ArticleListBean.class);
                    if (articleListBean != null && articleListBean.data != null && articleListBean.data.size() > 0) {
                        // Removing all headers before adding one keeps exactly one header across
                        // refreshes.
                        adapter.removeAllHeader();
                        adapter.addHeader(new RecyclerArrayAdapter.ItemView() {
                            @Override
                            public View onCreateView(ViewGroup parent) {
                                return LayoutInflater.from(getActivity()).inflate(R.layout.video_head_view, parent, false);
                            }

                            @Override
                            public void onBindView(View headerView) {
                                // Only the first returned item is shown. The binder captures
                                // articleListBean, so every rebind uses the response that created
                                // this header.
                                ArticleListBean.DataBean dataBean = articleListBean.data.get(0);
                                MyVideoPlayer videoPlayer = headerView.findViewById(R.id.video_player);
                                TextView tv_title = headerView.findViewById(R.id.tv_title);
                                TextView tv_one = headerView.findViewById(R.id.tv_one);
                                TextView tv_two = headerView.findViewById(R.id.tv_two);
                                TextView tv_three = headerView.findViewById(R.id.tv_three);
                                TextView tv_four = headerView.findViewById(R.id.tv_four);
                                TextView tv_five = headerView.findViewById(R.id.tv_five);
                                LinearLayout ll_calender = headerView.findViewById(R.id.ll_calender);
                                // All five day buttons and the calendar row go to this fragment's
                                // onClick.
                                tv_one.setOnClickListener(BaseNewsFragment.this);
                                tv_two.setOnClickListener(BaseNewsFragment.this);
                                tv_three.setOnClickListener(BaseNewsFragment.this);
                                tv_four.setOnClickListener(BaseNewsFragment.this);
                                tv_five.setOnClickListener(BaseNewsFragment.this);
                                ll_calender.setOnClickListener(BaseNewsFragment.this);

                                // date starts as now and is replaced by the parsed pubTime; if
                                // parsing fails it stays as now.
                                if (date == null) {
                                    date = new Date();
                                    try {
                                        date = simpleDateFormat.parse(dataBean.pubTime);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The buttons run from four days before the reference day up to
                                // the day itself: for reference month 3 day 7 they read 3-3, 3-4,
                                // 3-5, 3-6 and 3-7. The offsets are int products, and the largest,
                                // 4 * 24 * 3600 * 1000 = 345,600,000, fits in an int.
                                tv_one.setText(getBeforeDay(date.getTime(), 4 * 24 * 3600 * 1000, tv_one));
                                tv_two.setText(getBeforeDay(date.getTime(), 3 * 24 * 3600 * 1000, tv_two));
                                tv_three.setText(getBeforeDay(date.getTime(), 2 * 24 * 3600 * 1000, tv_three));
                                tv_four.setText(getBeforeDay(date.getTime(), 1 * 24 * 3600 * 1000, tv_four));
                                tv_five.setText(getBeforeDay(date.getTime(), 0 * 24 * 3600 * 1000, tv_five));
                                // A button is selected when earliest is its own day, as its
                                // click or the calendar sets it.
                                tv_one.setSelected(earliest.equals(tv_one.getTag() + "-" + tv_one.getText() + " 0:0:0"));
                                tv_two.setSelected(earliest.equals(tv_two.getTag() + "-" + tv_two.getText() + " 0:0:0"));
                                tv_three.setSelected(earliest.equals(tv_three.getTag() + "-" + tv_three.getText() + " 0:0:0"));
                                tv_four.setSelected(earliest.equals(tv_four.getTag() + "-" + tv_four.getText() + " 0:0:0"));
                                // With no filter set, the last button, which is the reference day,
                                // is shown as selected.
                                if (TextUtils.isEmpty(earliest)) {
                                    tv_five.setSelected(true);
                                } else {
                                    tv_five.setSelected(earliest.equals(tv_five.getTag() + "-" + tv_five.getText() + " 0:0:0"));
                                }
                                // Without resources the player is left unset and only the title is
                                // filled.
                                if (dataBean.resources != null) {
                                    videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    ImageUtils.loadImage(getActivity(), dataBean.resources.videoCover, videoPlayer.thumbImageView);
                                    videoPlayer.setUp(dataBean.resources.video, JZVideoPlayer.SCREEN_WINDOW_LIST);
                                }
                                if (!TextUtils.isEmpty(dataBean.title)) {
                                    tv_title.setText(dataBean.title);
                                }
                            }
                        });
                    }
                    getData(Contast.articleList);
                }

                @Override
                public void fail(String message) {
                    getData(Contast.articleList);
                }

                @Override
                public void nul() {
                    getData(Contast.articleList);
                }
            }));
        });
    }

    // Returns the month-day of (date - time) and stores its year in the view's tag.
    public String getBeforeDay(long date, long time, TextView tv) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date - time);
        // Calendar months are 0-based, hence the +1. Month and day are not zero-padded, e.g. month
        // index 2 and day 3 give 3-3; onClick later joins the year tag and this text into Y-3-3.
        String month = "" + (calendar.get(Calendar.MONTH) + 1);
        String day = "" + (calendar.get(Calendar.DAY_OF_MONTH));
        tv.setTag("" + calendar.get(Calendar.YEAR));
        return month + "-" + day;
    }

    @Override
    public void onClick(View v) {
        // The calendar row opens a picker; any other click source is a day button, and its year
        // tag and month-day text form the bounds.
        if (v.getId() == R.id.ll_calender) {
            showCalenderDialog();
        } else {
            TextView textView = (TextView) v;
            // Tag Y with text 3-5 gives earliest Y-3-5 0:0:0 and latest Y-3-5 23:59:59, which is
            // the same string the header compares against when it marks the selected button.
            earliest = (String) v.getTag() + "-" + textView.getText() + " 0:0:0";
            latest = (String) v.getTag() + "-" + textView.getText() + " 23:59:59";
            onRefresh();
        }
    }

    private void showCalenderDialog() {
        // Requires the reference day from a header bind; before one has happened, the tap does
        // nothing.
        if (date == null || getActivity() == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are 0-based, hence +1. This keeps the bounds in the same
                // unpadded form the day buttons use, so a picked day that matches a button shows
                // as selected after the refresh.
                earliest = year + "-" + (month + 1) + "-" + dayOfMonth + " 0:0:0";
                latest = year + "-" + (month + 1) + "-" + dayOfMonth + " 23:59:59";
                onRefresh();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The picker range runs from the fixed minimum set on minCalendar up to the reference day,
        // so no later day can be chosen.
        Calendar minCalendar = Calendar.getInstance();
        minCalendar.set(2019, 0, 1);
        DatePicker datePicker = dialog.getDatePicker();
        datePicker.setMinDate(minCalendar.getTimeInMillis());
        datePicker.setMaxDate(calendar.getTimeInMillis());
        dialog.show();
    }


}
