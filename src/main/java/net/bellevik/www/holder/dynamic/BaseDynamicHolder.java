/*
 * Binds one feed post to a list row and runs the row's own network calls. setData fills the
 * author, the linkified text, a short time label, the like icon, a status label and a panel of
 * likers and comments. The panel holds a horizontal liker list and a comment list that does not
 * scroll, both built on fresh adapters at each bind. Taps on the action views and the avatar go to
 * a single OnItemClickListener, together with the post and its adapter position. Loading all
 * comments and deleting one run on ThreadPoolManager, then return to the UI thread through the
 * hosting Activity, where they update the post's fields and the adapters.
 */
package net.bellevik.www.holder.dynamic;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bellevik.www.R;
import net.bellevik.www.adapter.CommentAdapter;
import net.bellevik.www.adapter.PriseAdapter;
import net.bellevik.www.bean.DynamicCommentListBean;
import net.bellevik.www.bean.DynamicListBean;
import net.bellevik.www.glide.ImageUtils;
import net.bellevik.www.span.listener.ClickableTextViewMentionLinkOnTouchListener;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ScreenUtils;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.TimeLineUtility;
import net.bellevik.www.utils.TimeUtils;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.widget.ListItemMenu;

/**
 * Subclasses pass their own layout and call super.setData before binding their media, so the
 * shared views are filled first.
 */
public class BaseDynamicHolder extends BaseViewHolder<DynamicListBean.DataBean> implements View.OnClickListener {

    /**
     * Parses addTime in year-month-day hour:minute:second form; each holder has its own instance
     * and uses it only from setData on the UI thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Java runs these initializers after super(parent, layout) returns, so $ looks up ids in the
     * inflated layout; each subclass layout needs the ids that setData uses, because they are used
     * without null checks.
     */
    private ImageView ivHead = $(R.id.iv_head);
    private TextView tvName = $(R.id.tv_name);
    private ImageView ivLike = $(R.id.iv_like);
    private TextView tvDate = $(R.id.tv_date);
    private TextView tv_status = $(R.id.tv_status);
    private TextView tvContent = $(R.id.tv_content);
    private LinearLayout llTrans = $(R.id.ll_trans);
    private TextView tvTrans = $(R.id.tv_trans);
    private LinearLayout llRecommend = $(R.id.ll_recommend);
    private TextView tvRecommend = $(R.id.tv_recommend);
    private LinearLayout llLike = $(R.id.ll_like);//赞
    private TextView tvLike = $(R.id.tv_like);//赞
    private LinearLayout llReport = $(R.id.ll_report);//举报
    private LinearLayout llPrise = $(R.id.ll_prise);//点赞布局
    private EasyRecyclerView rvPrise = $(R.id.rv_prise);//点赞用户头像
    private EasyRecyclerView rvComment = $(R.id.rv_comment);//评论列表
    private TextView tvDelete = $(R.id.tv_delete);//删除
    private View vLine = $(R.id.v_line);
    private LinearLayout llPriseAndCommentLayout = $(R.id.ll_prise_and_comment_layout);

    /**
     * layout is the resource BaseViewHolder inflates into parent; the subclasses each pass a fixed
     * one.
     */
    public BaseDynamicHolder(ViewGroup parent, int layout) {
        super(parent, layout);
    }

    /**
     * Last bound post; the click and menu handlers read it, so it changes whenever the holder is
     * rebound. Network calls keep the post they were started for.
     */
    DynamicListBean.DataBean dataBean;

    /**
     * Each bind sets the like icon, texts, visibilities and listeners again, so a recycled row
     * keeps almost nothing from the previous post.
     */
    @Override
    public void setData(DynamicListBean.DataBean dataBean) {
        setDataBean(dataBean);
        ivLike.setBackgroundResource(dataBean.isLiked ? R.drawable.dynamic_pri_sele_icon : R.drawable.dynamic_pri_icon);
        ImageUtils.loadRoundImage(getContext(), dataBean.author.avatar, ivHead, 3);
        tvName.setText(dataBean.author.nickname);
        tvContent.setText(TimeLineUtility.convertNormalStringToSpannableString(dataBean.content, TimeLineUtility.TimeLineStatus.FEED));
        // Set again at each bind so taps on mention and link spans inside the content reach those
        // spans.
        tvContent.setOnTouchListener(new ClickableTextViewMentionLinkOnTouchListener());
        // If parsing fails, the exception is only printed and tvDate keeps whatever text it
        // already had.
        try {
            String time = TimeUtils.getTimeStringAutoShort2(dateFormat.parse(dataBean.addTime), true);
            tvDate.setText(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The panel is hidden only when the counts add up to zero or less, e.g. 0 comments and 3
        // likes still show it with only the liker row.
        if ((dataBean.comments + dataBean.likes) <= 0) {
            llPriseAndCommentLayout.setVisibility(View.GONE);
        } else {
            initPriseAndCommentLayout(dataBean);
        }
        // A state of 0 hides the status label, and any other value shows it.
        tv_status.setVisibility(dataBean.state == 0 ? View.GONE : View.VISIBLE);
        // The holder is the one listener for all of these views; onClick passes the tapped view on
        // so the receiver can tell them apart.
        llTrans.setOnClickListener(this);
        llRecommend.setOnClickListener(this);
        llLike.setOnClickListener(this);
        llReport.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        ivHead.setOnClickListener(this);
        // author.id is turned into a string to compare with the stored user id; only the author of
        // the post gets the delete button.
        if (ShareUtils.getUserId().equals("" + dataBean.author.id)) {
            tvDelete.setVisibility(View.VISIBLE);
        } else {
            tvDelete.setVisibility(View.GONE);
        }
    }

    private void setDataBean(DynamicListBean.DataBean dataBean) {
        this.dataBean = dataBean;
    }

    /**
     * Each part shows only when its count is non-zero, and the divider only when both are. For
     * example, comments=2 and likes=0 show the comment list but hide the likers and the line.
     */
    private void initPriseAndCommentLayout(DynamicListBean.DataBean dataBean) {
        llPriseAndCommentLayout.setVisibility(View.VISIBLE);
        if (dataBean.comments == 0) {
            rvComment.setVisibility(View.GONE);
        } else {
            rvComment.setVisibility(View.VISIBLE);
        }
        if (dataBean.likes == 0) {
            llPrise.setVisibility(View.GONE);
        } else {
            llPrise.setVisibility(View.VISIBLE);
        }
        if (dataBean.comments == 0 || dataBean.likes == 0) {
            vLine.setVisibility(View.GONE);
        } else {
            vLine.setVisibility(View.VISIBLE);
        }
        rvPrise.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Vertical scrolling is turned off so the comment list lays out all its rows inside the
        // outer feed instead of scrolling on its own.
        rvComment.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        PriseAdapter adapter = new PriseAdapter(getContext());
        rvPrise.setAdapter(adapter);
        adapter.clear();
        adapter.addAll(dataBean.likerList);
        CommentAdapter commentAdapter = new CommentAdapter(getContext());
        rvComment.setAdapter(commentAdapter);
        commentAdapter.clear();
        commentAdapter.addAll(dataBean.commentList);
        // The long-pressed position is used as an index into dataBean.commentList, so this adapter
        // and that list must keep the same rows in the same order.
        commentAdapter.setOnItemLongClickListener(position -> {
            initMenu(position, commentAdapter);
            return true;
        });
        // A load-more footer is added when the server count is larger than the rows that came with
        // the post. For example, comments=8 with 3 rows adds a footer whose tap calls getData, and
        // 3 of 3 adds none.
        if (dataBean.commentList.size() < dataBean.comments) {
            commentAdapter.addFooter(new RecyclerArrayAdapter.ItemView() {
                @Override
                public View onCreateView(ViewGroup parent) {
                    return LayoutInflater.from(getContext()).inflate(R.layout.comment_foot_item, parent, false);
                }

                @Override
                public void onBindView(View headerView) {
                    // The footer's tap listener is set each time the footer view is bound.
                    headerView.setOnClickListener(view -> {
                        getData(commentAdapter);
                    });
                }
            });
        } else {
            commentAdapter.removeAllFooter();
        }
    }

    /**
     * Sends a GET to postPublish/<post id>/comments on a pool thread and handles the reply on the
     * UI thread. On success, each fetched row is copied field by field into a CommentListBean.
     * Every outcome, including an empty list, failure or a null reply, removes the footer, so the
     * load-more only works once.
     */
    private void getData(CommentAdapter commentAdapter) {
        // Kept as bound now: the holder may show another post by the time the reply comes.
        DynamicListBean.DataBean bean = dataBean;
        ThreadPoolManager.getInstance().execute(() -> {
            String response = MyOkhttp.get(Contast.postPublish + "/" + bean.id + "/comments");
            // The holder's context must be an Activity for this cast; a null context skips the UI
            // update entirely.
            Activity activity = (Activity) getContext();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    DataUtils.checkData(response, new DataUtils.CheckDataListener() {
                        @Override
                        public void success(String data, String message) {
                            DynamicCommentListBean commentListBean = new Gson().fromJson(data, DynamicCommentListBean.class);
                            if (commentListBean.data != null) {
                                // An empty result leaves the rows already shown and only drops the
                                // footer.
                                if (commentListBean.data.size() > 0) {
                                    List<DynamicListBean.DataBean.CommentListBean> comments = new ArrayList<>();
                                    for (DynamicCommentListBean.DataBean fetched : commentListBean.data) {
                                        DynamicListBean.DataBean.CommentListBean comment = new DynamicListBean.DataBean.CommentListBean();
                                        comment.id = fetched.id;
                                        comment.content = fetched.content;
                                        comment.addTime = fetched.addTime;
                                        comment.state = fetched.state;
                                        comment.commenter = new DynamicListBean.DataBean.CommentListBean.CommenterBean();
                                        comment.commenter.id = fetched.commenter.id;
                                        comment.commenter.avatar = fetched.commenter.avatar;
                                        comment.commenter.nickname = fetched.commenter.nickname;
                                        comments.add(comment);
                                    }
                                    // The fetched rows replace the post's commentList too, so
                                    // initMenu and deleteComment index the list the adapter shows.
                                    bean.commentList = comments;
                                    commentAdapter.clear();
                                    commentAdapter.addAll(comments);
                                    // The footer goes after the full list is shown, because no
                                    // more rows are left to fetch.
                                    commentAdapter.removeAllFooter();
                                } else {
                                    commentAdapter.removeAllFooter();
                                }
                            } else {
                                commentAdapter.removeAllFooter();
                            }
                        }

                        @Override
                        public void fail(String message) {
                            commentAdapter.removeAllFooter();
                        }

                        @Override
                        public void nul() {
                            commentAdapter.removeAllFooter();
                        }
                    });
                });
            }

        });
    }

    /**
     * Shows a menu for one comment in a popup one third of the screen wide. It hangs below the
     * pressed row, moved right by that third plus 24dp and up by 24dp. For a 1080px-wide screen,
     * the popup is 360px wide and x is 360px plus 24dp.
     */
    private void initMenu(int position, CommentAdapter commentAdapter) {
        ListItemMenu canelListPop = new ListItemMenu(ScreenUtils.getScreenWidth(getContext()) / 3, ViewGroup.LayoutParams.WRAP_CONTENT, getContext());
        canelListPop.update();
        // 设置好参数之后再show
        int xOff = ScreenUtils.dp2px(getContext(), 24f);
        int yOff = ScreenUtils.dp2px(getContext(), 24f);
        // If the row is not laid out on screen, the popup is not shown, but the menu type and
        // click handler below are still set.
        RecyclerView.ViewHolder viewHolder = rvComment.getRecyclerView().findViewHolderForAdapterPosition(position);
        if (viewHolder != null) {
            canelListPop.showAsDropDown(viewHolder.itemView, ScreenUtils.getScreenWidth(getContext()) / 3 + xOff, -yOff);
        }
        DynamicListBean.DataBean.CommentListBean commentListBean = dataBean.commentList.get(position);
        // The comment's author gets setDouble and anyone else gets setSingle; the handler copies
        // on index 0 and deletes on any other index.
        if (ShareUtils.getUserId().equals("" + commentListBean.commenter.id)) {
            canelListPop.setDouble();
        } else {
            canelListPop.setSingle();
        }
        canelListPop.setOnClickListener(whichOne -> {
            if (whichOne == 0) {
                copy(commentListBean.content);
            } else {
                deleteComment(commentListBean.id, position, commentAdapter);
            }
        });
    }

    /**
     * Sends a DELETE to postPublish/<post id>/comments/<comment id> using the body from HttpUtils.
     * Only success changes state: it lowers the post's comment count and removes the row at
     * position from its commentList. fail and nul leave the comment shown.
     */
    private void deleteComment(int id, int position, CommentAdapter commentAdapter) {
        // Kept as bound now: the holder may show another post by the time the reply comes.
        DynamicListBean.DataBean bean = dataBean;
        ThreadPoolManager.getInstance().execute(() -> {
            String response = MyOkhttp.delete(Contast.postPublish + "/" + bean.id + "/comments/" + id,
                    HttpUtils.getBuild().build());
            Activity activity = (Activity) getContext();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    DataUtils.checkData(response, new DataUtils.CheckDataListener() {
                        @Override
                        public void success(String data, String message) {
                            bean.comments--;
                            bean.commentList.remove(position);
                            // Rebinding rebuilds both adapters and the panel from the new counts,
                            // e.g. 1 comment and 0 likes become 0 and 0, and the panel is hidden.
                            setData(dataBean);

                        }

                        @Override
                        public void fail(String message) {

                        }

                        @Override
                        public void nul() {

                        }
                    });
                });
            }
        });
    }

    /**
     * Puts the text on the clipboard as plain text; the toast still shows when the clipboard
     * service is null.
     */
    private void copy(String content) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", content);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
        ToastUtils.toast("内容已复制");
    }

    /**
     * Passes on the tapped view, the last bound post and the current adapter position, which
     * RecyclerView reports as NO_POSITION while the row is not bound; taps are dropped when no
     * listener is set.
     */
    @Override
    public void onClick(View v) {
        if (onClickListener != null) {
            onClickListener.click(v, dataBean, getAdapterPosition());
        }
    }

    private OnItemClickListener onClickListener;

    /**
     * Returns this so the adapter can create the holder and attach the listener in one expression.
     */
    public BaseDynamicHolder setOnClickListener(OnItemClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    /**
     * One callback for every action view in the row; the receiver branches on the view it gets.
     */
    public interface OnItemClickListener {
        void click(View view, DynamicListBean.DataBean dataBean, int position);
    }
}
