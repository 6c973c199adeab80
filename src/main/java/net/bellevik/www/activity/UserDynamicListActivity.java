/*
 * Shows one author's posts, loaded ten at a time with pull-to-refresh and load-more, and lets the
 * user share, like, comment on, report or delete a post from its row buttons. Each network call
 * runs on the ThreadPoolManager pool, and its JSON goes back to the UI thread through
 * runOnUiThread, where DataUtils.checkData routes it to success, fail or nul callbacks. The page
 * field is the shared paging cursor used by getData. The comment flow works in three steps: the
 * comment button stores the target post in etContent's tag, the keyboard listener shows the input
 * bar, and send reads that tag back.
 */
package net.bellevik.www.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.JZVideoPlayerStandard;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;
import java.util.HashMap;

import net.bellevik.www.R;
import net.bellevik.www.adapter.DynamicAdapter;
import net.bellevik.www.app.App;
import net.bellevik.www.bean.DynamicListBean;
import net.bellevik.www.bean.PostPriseBean;
import net.bellevik.www.utils.CommonUtils;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.utils.SoftKeyBoardListener;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.widget.HeadLayout;

import okhttp3.FormBody;

public class UserDynamicListActivity extends BaseActivity implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private HeadLayout headMain;
    private EasyRecyclerView recyclerView;
    private LinearLayout llInput;
    EditText etContent;
    private TextView tvSend;
    DynamicAdapter adapter;
    /**
     * Zero-based page index that getData turns into an offset of page*10, so page 2 requests
     * start=20. It only advances after a successful load that leaves rows still unfetched, and
     * onRefresh resets it to 0.
     */
    int page = 0;
    private String authorId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_dynamic_layout);
        // Read before getData runs, because every list request sends it as the authorId filter.
        authorId = getIntent().getStringExtra("authorId");
        initView();
        getData();
    }

    private void initView() {
        headMain = findViewById(R.id.head_main);
        recyclerView = findViewById(R.id.recyclerView);
        llInput = findViewById(R.id.ll_input);
        etContent = findViewById(R.id.et_content);
        tvSend = findViewById(R.id.tv_send);
        headMain.setTitle("拍客");
        headMain.ivClick(v -> finish());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshingColorResources(R.color.main);
        adapter = new DynamicAdapter(this);
        recyclerView.setAdapterWithProgress(adapter);
        adapter.setNoMore(R.layout.view_nomore);
        // Registers this activity as the OnMoreListener, so onMoreShow fires when the load-more
        // footer scrolls into view.
        adapter.setMore(R.layout.view_more, this);
        // The error footer's click calls getData again with the same page, because a failed load
        // never advances page.
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                adapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                getData();
            }
        });
        recyclerView.setRefreshListener(this);

        // Dispatches on the id of the tapped child view. Like, comment and report send the user to
        // LoginActivity while ShareUtils.getToken() is empty, but delete and share have no such
        // check here.
        adapter.setOnClickListener((v, bean, position) -> {
            switch (v.getId()) {
                //转发
                case R.id.ll_trans:
                    // A video's frame is read over the network, so the share is built on the pool.
                    ThreadPoolManager.getInstance().execute(() -> toShare(bean));
                    break;
                //喜欢
                case R.id.ll_like:
                    if (TextUtils.isEmpty(ShareUtils.getToken())) {
                        startActivity(new Intent(this, LoginActivity.class));
                    } else {
                        like(bean.id, bean.isLiked, position);
                    }
                    break;
                //评论
                case R.id.ll_recommend:
                    if (TextUtils.isEmpty(ShareUtils.getToken())) {
                        startActivity(new Intent(this, LoginActivity.class));
                    } else {
                        // Tag format is "postId/position", for example "42/3". send splits it on
                        // "/" and uses only the first part as the post id.
                        etContent.setTag(bean.id + "/" + position);
                        showInputView();
                    }
                    break;
                //举报
                case R.id.ll_report:
                    if (TextUtils.isEmpty(ShareUtils.getToken())) {
                        startActivity(new Intent(this, LoginActivity.class));
                    } else {
                        startActivityForResult(new Intent(this, ReportActivity.class)
                                        .putExtra("avatar", bean.author.avatar)
                                        .putExtra("id", bean.id + "")
                                        .putExtra("content", bean.content),
                                109);
                    }
                    break;
                case R.id.tv_delete:
                    showDeleteDynamicDialog(bean.id, position);
                    break;
            }
        });
        // Keyboard visibility drives the input bar: it appears whenever the keyboard opens, and it
        // is hidden and isComment cleared whenever the keyboard closes.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                llInput.setVisibility(View.VISIBLE);
                // Posting defers requestFocus until after the bar, just made visible, has been
                // laid out.
                etContent.post(() -> {
                    etContent.requestFocus();
                });
            }

            @Override
            public void keyBoardHide(int height) {
                isComment = false;
                llInput.setVisibility(View.GONE);
            }
        });
        // Empty text only shows a toast and sends nothing.
        tvSend.setOnClickListener(v -> {
            String content = etContent.getText().toString();
            if (TextUtils.isEmpty(content)) {
                ToastUtils.toast("说点什么吧...");
                return;
            }
            send(content);
        });
    }

    /**
     * POSTs the comment to postPublish/<postId>/comments on the pool. On success it shows the
     * wait_check string, clears the field and hides the keyboard, which in turn hides the bar
     * through keyBoardHide. The row's data is not changed here.
     */
    private void send(String content) {
        ThreadPoolManager.getInstance().execute(() -> {
            String tag = (String) etContent.getTag();
            String[] parts = tag.split("/");
            FormBody.Builder builder = HttpUtils.getBuild()
                    .add("content", content);
            final String json = MyOkhttp.post(Contast.postPublish + "/" + parts[0] + "/comments", builder.build());
            runOnUiThread(() -> {
                DataUtils.checkData(json, new DataUtils.CheckDataListener() {
                    @Override
                    public void success(String data, String msg) {
                        ToastUtils.toast(getString(R.string.wait_check));
                        etContent.setText("");
                        CommonUtils.hideSoftInput(App.getApp(), etContent);
                    }

                    @Override
                    public void fail(String msg) {
                        ToastUtils.toast(msg);
                    }

                    @Override
                    public void nul() {

                    }
                });
            });
        });
    }

    /**
     * Hides the keyboard before closing so it does not stay on screen over the previous screen.
     */
    @Override
    public void finish() {
        CommonUtils.hideSoftInput(this, etContent);
        super.finish();
    }

    /**
     * Builds a web-link share whose URL is Contast.shareUrl followed by the post id, with the post
     * content as title. It then opens the platform panel on the UI thread, and results are
     * reported to shareListener.
     */
    private void toShare(DynamicListBean.DataBean bean) {
        // Only the first media entry, if any, supplies the thumbnail. JPEG images use the URL
        // directly, MP4 videos use a grabbed frame, and any other type or no media falls back to
        // the author's avatar.
        DynamicListBean.DataBean.MediaeBean mediaeBean = bean.mediae.isEmpty() ? null : bean.mediae.get(0);
        // Using "" rather than null for the no-media case matters because a switch on a null
        // String throws NullPointerException; "" falls to the avatar branch.
        String type = mediaeBean == null ? "" : mediaeBean.type;
        UMImage thumb;
        switch (type) {
            case "image/jpeg":
                thumb = new UMImage(UserDynamicListActivity.this, mediaeBean.url);
                break;
            case "video/mp4":
                // Blocks this pool thread until the remote video has been opened and a frame
                // decoded.
                Bitmap videoThumbnail = getVideoThumbnail(mediaeBean.url);
                thumb = new UMImage(UserDynamicListActivity.this, videoThumbnail);
                break;
            default:
                thumb = new UMImage(UserDynamicListActivity.this, bean.author.avatar);
                break;
        }
        //网页分享
        String webUrl = Contast.shareUrl + bean.id;
        UMWeb web = new UMWeb(webUrl);
        web.setTitle(bean.content);//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription("来自阅龙湾客户端");//描述

        //分享面板
        runOnUiThread(() -> new ShareAction(UserDynamicListActivity.this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.QQ,
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.DINGTALK,
                        SHARE_MEDIA.SMS)
                .setCallback(shareListener)
                .open());
    }

    /**
     * Opens the remote video with an empty header map and grabs getFrameAtTime() with no time
     * argument, which lets the retriever pick a representative frame. The result can be null if no
     * frame is decoded. release sits in a try because it is declared to throw IOException.
     */
    public Bitmap getVideoThumbnail(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        //根据视频地址获取缩略图
        retriever.setDataSource(url, new HashMap());
        //获取一帧代表图片
        Bitmap bitmap = retriever.getFrameAtTime();
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Asks for confirmation first; only the positive button deletes, and the null negative
     * listener just dismisses the dialog.
     */
    private void showDeleteDynamicDialog(int id, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Alerts);
        builder.setTitle("提示");
        builder.setMessage("是否要删除此条动态？");
        builder.setPositiveButton("删除", (dialog, which) -> deleteDynamic(id, position));
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Sends DELETE to postPublish/<id>. On success it removes the row at the position captured
     * when the dialog opened, and a failure leaves the list unchanged without a message.
     */
    private void deleteDynamic(int id, int position) {
        ThreadPoolManager.getInstance().execute(() -> {
            String json = MyOkhttp.delete(Contast.postPublish + "/" + id, HttpUtils.getBuild().build());
            runOnUiThread(() -> {
                DataUtils.checkData(json, new DataUtils.CheckDataListener() {
                    @Override
                    public void success(String data, String msg) {
                        adapter.remove(position);
                    }

                    @Override
                    public void fail(String msg) {

                    }

                    @Override
                    public void nul() {

                    }
                });
            });
        });
    }


    /**
     * Set by showInputView and cleared by keyBoardHide, so it is true only between a comment tap
     * and the keyboard closing.
     */
    private boolean isComment = false;

    /**
     * Requesting the keyboard is enough to show the bar, because keyBoardShow makes llInput
     * visible once the keyboard appears.
     */
    private void showInputView() {
        isComment = true;
        CommonUtils.showSoftInput(this, llInput);
    }

    /**
     * isLike is the row's state before the tap. A liked post gets DELETE likeDynamic/<id> and an
     * unliked one gets PUT with type=0. On success the row is patched locally instead of reloading
     * the list.
     */
    private void like(int likeId, boolean isLike, int position) {
        ThreadPoolManager.getInstance().execute(() -> {
            String json;
            if (isLike) {
                FormBody.Builder builder = HttpUtils.getBuild();
                json = MyOkhttp.delete(Contast.likeDynamic + "/" + likeId, builder.build());
            } else {
                FormBody.Builder builder = HttpUtils.getBuild().add("type", "0");
                json = MyOkhttp.put(Contast.likeDynamic + "/" + likeId, builder.build());
            }
            final String response = json;
            runOnUiThread(() -> {
                DataUtils.checkData(response, new DataUtils.CheckDataListener() {
                    @Override
                    public void success(String data, String msg) {
                        DynamicListBean.DataBean dataBean = adapter.getItem(position);
                        DynamicListBean.DataBean.LikerListBean listBean = new DynamicListBean.DataBean.LikerListBean();
                        // The probe entry carries only the current user's id, so contains and
                        // indexOf find the entry to drop through LikerListBean.equals.
                        if (isLike) {
                            dataBean.likes--;
                            DynamicListBean.DataBean.LikerListBean.UserBean userBean = new DynamicListBean.DataBean.LikerListBean.UserBean();
                            // Integer.parseInt throws NumberFormatException if the stored user id
                            // is not a plain integer.
                            userBean.id = Integer.parseInt(ShareUtils.getUserId());
                            listBean.user = userBean;
                            if (dataBean.likerList.contains(listBean)) {
                                int index = dataBean.likerList.indexOf(listBean);
                                dataBean.likerList.remove(index);
                            }
                        } else {
                            // The server's reply describes the new like, and it is inserted at
                            // index 0 so the newest liker is listed first.
                            dataBean.likes++;
                            PostPriseBean priseBean = new Gson().fromJson(data, PostPriseBean.class);
                            DynamicListBean.DataBean.LikerListBean.UserBean userBean = new DynamicListBean.DataBean.LikerListBean.UserBean();
                            listBean.user = userBean;
                            listBean.addTime = priseBean.data.addTime;
                            listBean.user.id = priseBean.data.user.id;
                            listBean.user.avatar = priseBean.data.user.avatar;
                            listBean.user.nickname = priseBean.data.user.nickname;
                            dataBean.likerList.add(0, listBean);
                        }
                        // For example, 5 likes and not liked becomes 6 likes and liked after a
                        // successful PUT, and only that row is redrawn.
                        dataBean.isLiked = !isLike;
                        adapter.notifyItemChanged(position);
                    }

                    @Override
                    public void fail(String msg) {
                        ToastUtils.toast(msg);
                    }

                    @Override
                    public void nul() {

                    }
                });
            });
        });
    }


    /**
     * Releasing every JZ player on both pause and resume stops any video that was playing when the
     * screen was left, so it does not keep playing in the background or resume on return.
     */
    @Override
    public void onPause() {
        super.onPause();
        JZVideoPlayerStandard.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        JZVideoPlayerStandard.releaseAllVideos();
    }

    /**
     * GETs postPublish with appId, start=page*10, limit=10 and authorId. The page value is read on
     * the pool thread when the request is built, and again on the UI thread when the reply is
     * handled.
     */
    public void getData() {
        ThreadPoolManager.getInstance().execute(() -> {
            FormBody.Builder builder = HttpUtils.getBuild()
                    .add("appId", App.appId)
                    .add("start", String.valueOf(page * 10))
                    .add("limit", "10")
                    .add("authorId", authorId);
            final String json = MyOkhttp.get(Contast.postPublish, builder.build());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DataUtils.checkData(json, new DataUtils.CheckDataListener() {
                        @Override
                        public void success(String data, String msg) {
                            // A page-0 load replaces the rows instead of appending to them, which
                            // is what makes onRefresh show fresh data.
                            if (page == 0) {
                                adapter.clear();
                            }
                            DynamicListBean listBean = new Gson().fromJson(data, DynamicListBean.class);
                            // A null or empty list ends paging by showing the no-more footer;
                            // page-0 rows were already cleared above.
                            if (listBean.data == null || listBean.data.size() <= 0) {
                                if (page == 0) {
                                    adapter.clear();
                                }
                                adapter.stopMore();
                                return;
                            }
                            adapter.addAll(listBean.data);
                            // Paging stops once the loaded row count reaches the server's total.
                            // For example, with count 25 the loads bring 10 rows (page becomes 1),
                            // then 20 (page becomes 2), then 25, and 25 >= 25 stops.
                            if (adapter.getAllData().size() >= listBean.count) {//最后一页
                                adapter.stopMore();//全部加载完成
                            } else {//未加载完
                                page++;
                            }
                        }

                        @Override
                        public void fail(String msg) {
                            // A failure or empty reply on the first page leaves the list empty; in
                            // every case load-more stops and page stays unchanged.
                            if (page == 0) {
                                adapter.clear();
                            }
                            adapter.stopMore();
                        }

                        @Override
                        public void nul() {
                            if (page == 0) {
                                adapter.clear();
                            }
                            adapter.stopMore();
                        }
                    });
                }
            });
        });
    }

    /**
     * Only errors and cancels produce feedback. When the message contains the "not installed"
     * text, the toast names DingTalk for DINGTALK, QQ for QQ and WeChat for every other platform,
     * SMS included.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (t.getMessage().contains("没有安装")) {
                if (platform == SHARE_MEDIA.DINGTALK) {
                    ToastUtils.toast("很抱歉，您尚未安装钉钉应用");
                } else if (platform == SHARE_MEDIA.QQ) {
                    ToastUtils.toast("很抱歉，您尚未安装QQ");
                } else {
                    ToastUtils.toast("很抱歉，您尚未安装微信");
                }
            } else {
                ToastUtils.toast(t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.toast("取消分享");
        }
    };

    /**
     * Called when the load-more footer appears, and fetches the page that page currently points
     * to; the empty onMoreClick below does nothing.
     */
    @Override
    public void onMoreShow() {
        getData();
    }

    @Override
    public void onMoreClick() {
    }

    /**
     * Resetting page to 0 makes getData clear the adapter and reload from the first ten posts.
     */
    @Override
    public void onRefresh() {
        page = 0;
        getData();
    }

}
