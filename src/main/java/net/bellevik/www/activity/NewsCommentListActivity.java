/*
 * Lists the comments of one article, whose id comes from the "articleId" intent extra, and lets
 * the user like a comment. getData fetches the whole list in a single request and replaces the
 * adapter contents; no load-more listener is set, so there is no paging. A tap on a row's like
 * area goes from ViewHolder to prise with the adapter position. prise posts the like and, on
 * success, raises that item's count, marks it liked and redraws the row. Network calls run on
 * ThreadPoolManager and their results are applied on the UI thread through DataUtils.checkData.
 */
package net.bellevik.www.activity;

import android.content.Context;
import android.os.Bundle;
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

import java.util.ArrayList;

import net.bellevik.www.R;
import net.bellevik.www.bean.NewsCommentListBean;
import net.bellevik.www.glide.ImageUtils;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.view.CircularImage;
import net.bellevik.www.widget.HeadLayout;

/**
 * 评论列表
 */

public class NewsCommentListActivity extends BaseActivity {

    private HeadLayout headMain;
    private EasyRecyclerView recyclerView;
    private NewsCommentListAdapter adapter;
    /**
     * Set in onCreate before getData runs; both the list and the like URLs are built from it.
     */
    private String articleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses a layout that provides the head_main and recyclerView views found in initView.
        setContentView(R.layout.local_his_layout);
        articleId = getIntent().getStringExtra("articleId");
        initView();
        getData();
    }

    private void getData() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // The URL is Contast.addComment, the article id and "/comments"; for article id 42
                // it ends in 42/comments.
                final String post = MyOkhttp.get(Contast.addComment+articleId+"/comments");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String json, String msg) {
                                NewsCommentListBean listBean = new Gson().fromJson(json, NewsCommentListBean.class);
                                if (listBean != null && listBean.data != null && listBean.data.size() > 0) {
                                    // Each reply replaces the whole list, since all comments come
                                    // in one request.
                                    adapter.clear();
                                    adapter.addAll(listBean.data);
                                }else {
                                    adapter.clear();
                                    // An empty list is added so the adapter ends in its no-more
                                    // state rather than waiting for data.
                                    adapter.addAll(new ArrayList<NewsCommentListBean.DataBean>());
                                }
                            }

                            @Override
                            public void fail(String msg) {
                                // A failed load shows an empty list without any message.
                                adapter.clear();
                                adapter.addAll(new ArrayList<NewsCommentListBean.DataBean>());
                            }

                            @Override
                            public void nul() {
                                adapter.clear();
                                adapter.addAll(new ArrayList<NewsCommentListBean.DataBean>());
                            }
                        });
                    }
                });

            }
        });
    }

    private void initView() {
        headMain = findViewById(R.id.head_main);
        recyclerView = findViewById(R.id.recyclerView);
        headMain.setTitle("评论列表");
        headMain.ivClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(NewsCommentListActivity.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setRefreshingColorResources(R.color.main);
        adapter = new NewsCommentListAdapter(NewsCommentListActivity.this);
        recyclerView.setAdapterWithProgress(adapter);
        // No setMore call, so only the no-more footer and the error footer are used.
        adapter.setNoMore(R.layout.view_nomore);
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {

                adapter.resumeMore();
            }

            @Override
            public void onErrorClick() {

                // Tapping the error footer reloads the whole list.
                getData();
            }
        });

        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
    }

    /**
     * 点赞
     */
    private void prise(final int pos) {
        // The item id is read here on the UI thread, at tap time, not by the worker.
        final int id = adapter.getItem(pos).id;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The URL is Contast.priseComment, the article id, "/comments/", the comment id
                // and "/like"; for article 42 and comment 7 it ends in 42/comments/7/like.
                final String post = MyOkhttp.post(Contast.priseComment + articleId + "/comments/" + id + "/like");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String json, String msg) {
                                // The item is looked up again by position when the reply arrives.
                                NewsCommentListBean.DataBean dataBean = adapter.getItem(pos);

                                // Updated only locally: the count goes up by one and isLiked is
                                // set, so later taps on this row send nothing.
                                dataBean.likeCount += 1;
                                dataBean.isLiked = true;
                                // Rebinding through setData shows the new count and swaps the icon
                                // to the liked one.
                                adapter.notifyItemChanged(pos);
                            }

                            // On failure or an empty reply the row is left as it was, so the user
                            // can tap again.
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
        });
    }

    /**
     * One view type; every row is built by ViewHolder.
     */
    class NewsCommentListAdapter extends RecyclerArrayAdapter<NewsCommentListBean.DataBean> {

        public NewsCommentListAdapter(Context context) {
            super(context);
        }


        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(parent);
        }
    }

    /**
     * An inner class, so its click listener can reach the activity's adapter and prise.
     */
    class ViewHolder extends BaseViewHolder<NewsCommentListBean.DataBean> {
        private CircularImage ivHead;
        private TextView tvName;
        private TextView tvTime;
        private LinearLayout llPrise;
        private TextView tvNum;
        private ImageView ivPrise;
        private TextView tvContent;

        public ViewHolder(ViewGroup itemView) {
            super(itemView, R.layout.news_comment_item);
            ivHead = $(R.id.iv_head);
            tvName = $(R.id.tv_name);
            tvTime = $(R.id.tv_time);
            llPrise = $(R.id.ll_prise);
            tvNum = $(R.id.tv_num);
            ivPrise = $(R.id.iv_prise);
            tvContent = $(R.id.tv_content);

            // Set once per holder, so the position is read when the tap happens, not when the row
            // was bound.
            llPrise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the holder is being rebound or
                    // removed, which getItem would not accept, so such a tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    NewsCommentListBean.DataBean dataBean = adapter.getItem(getAdapterPosition());
                    // Only a comment not yet liked sends a like.
                    if (!dataBean.isLiked){
                        prise(getAdapterPosition());
                    }
                }
            });
        }

        /**
         * Runs on every bind, including the rebind after notifyItemChanged, so each field is set
         * again on every call.
         */
        @Override
        public void setData(NewsCommentListBean.DataBean data) {
            // Commenter may be null; then the avatar and name are cleared so a recycled holder
            // does not keep those of the comment it showed before.
            if (data.commenter != null) {
                NewsCommentListBean.DataBean.CommenterBean commenter = data.commenter;

                ImageUtils.loadImage(getContext(), commenter.avatar, ivHead);
                tvName.setText(commenter.nickName);
            } else {
                ImageUtils.loadImage(getContext(), null, ivHead);
                tvName.setText("");
            }
            tvTime.setText(data.addTime);
            // The count is turned into text; an int passed on its own would be taken as a resource
            // id.
            tvNum.setText(data.likeCount + "");
            tvContent.setText(data.content);
            // The icon follows isLiked, which prise sets after a successful like.
            ivPrise.setBackgroundResource(data.isLiked?R.drawable.prise_sele_icon:R.drawable.unprise);
        }
    }
}
