/*
 * Searches posts by keyword and shows them in a paged, pull-to-refresh list, with actions on each
 * item for commenting, liking, reporting, sharing and deleting. A keyword from the launching
 * intent or the search box is stored in word. onRefresh resets page to 0, and getData fetches ten
 * items on the thread pool, then goes back to the UI thread to clear, append to or stop the
 * adapter. Comment, like and report taps send the user to login when no token is stored. A
 * broadcast carrying a video path opens a save dialog, which checks storage permission and then
 * downloads the file behind a progress spinner.
 */
package net.bellevik.www.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.JZVideoPlayerStandard;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

import okhttp3.FormBody;

public class DynamicSearchActivity extends BaseActivity implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult matches it to
     * resume saving the video.
     */
    private static final int REQUEST_SAVE_VIDEO = 104;
    /**
     * Row positions passed to the click listener index into this adapter, and the network
     * callbacks use them later to update or remove rows.
     */
    DynamicAdapter adapter;
    /**
     * Comment input. Its tag holds "postId/position", set when the comment button on a row is
     * tapped, and send reads the id part of it.
     */
    EditText etContent;
    /**
     * Zero-based page index; getData sends start = page * 10, so page 2 asks for items from offset
     * 20. It advances only after a load that has not yet reached the server's total count.
     */
    int page = 0;
    private LinearLayout llBack;
    private LinearLayout llSearch;
    private EditText etWord;
    private TextView tvSearch;
    private EasyRecyclerView recyclerView;
    private LinearLayout llInput;
    private TextView tvSend;
    /**
     * Current keyword, set from the intent or by search(), and read by getData on a worker thread.
     */
    private String word;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_search_layout);
        initView();
        // The receiver registered here is unregistered in onDestroy, so the registration lasts
        // only as long as the activity.
        initBroad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * 初始化广播
     */
    private void initBroad() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("saveVideoOnActivity");
        intentFilter.addAction("savePic");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A switch on a null String throws NullPointerException, so a missing action is
            // filtered out first.
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "saveVideoOnActivity": {
                        //保存视频
                        showSaveDialog(intent.getStringExtra("path"));
                        break;
                    }
                }
            }
        }
    };

    /**
     * 弹出保存提示框
     */
    private void showSaveDialog(String path) {
        View view = getLayoutInflater().inflate(
                R.layout.image_download_view, null);
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Setting y to the full display height, with full width and wrapped height, pushes the
        // window toward the bottom of the screen.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 设置显示位置
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Applies the edited position and size attributes to the dialog's window.
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Button btSave = view.findViewById(R.id.bt_save);
        // The layout is shared with image downloads, so the button is relabeled for video here.
        btSave.setText("保存视频");
        // 取消
        view.findViewById(R.id.cancel_pup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 保存
        btSave.setOnClickListener(v -> {
            // The dialog closes first, because the permission check may then open a system prompt
            // or start the download spinner.
            dialog.dismiss();
            checkWritePermission(path);
        });
    }

    /**
     * 检测写入权限
     */
    private void checkWritePermission(String path) {
        // Runtime permissions exist only from API 23. On older versions the manifest grant is
        // enough, so the video is saved directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(App.getApp(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // The list is non-empty only when write permission is missing.
            if (permissions.size() > 0) {
                // 视频地址附在末尾，授权后从结果中取回
                permissions.add(path);
                // Copies the list into an array, giving [WRITE_EXTERNAL_STORAGE, path] with length
                // 2.
                String[] permission = new String[permissions.size()];
                for (int i = 0; i < permissions.size(); i++) {
                    permission[i] = permissions.get(i);
                }
                // The request carries REQUEST_SAVE_VIDEO. The result handler reads grantResults[0]
                // for the storage permission and takes the path from the last entry.
                requestPermissions(permission, REQUEST_SAVE_VIDEO);
            } else {
                saveVideo(path);
            }
        } else {
            saveVideo(path);
        }
    }

    /**
     * Downloads the URL into Contast.tempPath as a file named after the current millisecond time
     * with .mp4. The false argument to setPath makes the path a file, not a directory.
     */
    private void saveVideo(String path) {
        // 下载进度动画条
        ProgressDialog pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("正在保存视频...");
        FileDownloader.getImpl().create(path).setPath(Contast.tempPath + "/" + System.currentTimeMillis() + ".mp4", false)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // The spinner is shown once, on the first pending callback, and not if the
                        // activity is already finishing, since a dialog cannot attach to a closing
                        // window.
                        if (!pd.isShowing() && !isFinishing()) {
                            pd.show();
                        }
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // The multiplication is done in long so large files do not overflow int.
                        // For example, 30,000,000 bytes times 100 exceeds 2,147,483,647, yet
                        // 30,000,000 of 60,000,000 still gives 50. An unknown or zero total
                        // reports 0.
                        pd.setProgress(totalBytes > 0 ? (int) (soFarBytes * 100L / totalBytes) : 0);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        pd.dismiss();
                        ToastUtils.toast("视频已保存");
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + new File(task.getPath()))));
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Paused, error and warn each only dismiss the spinner; no message is
                        // shown in these cases.
                        pd.dismiss();
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        pd.dismiss();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        pd.dismiss();
                    }
                }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this activity's own request code is handled here; any other code goes straight to
        // super.
        if (requestCode == REQUEST_SAVE_VIDEO) {
            // Index 0 is the storage permission, because checkWritePermission always adds it
            // before the path. On denial the method returns before calling super.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.toast(this, "您拒绝赋予此权限");
                return;
            } else {
                // The last requested entry is the video path that checkWritePermission appended.
                saveVideo(permissions[permissions.length - 1]);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops every player when the screen loses focus so playback does not continue in the
        // background.
        JZVideoPlayerStandard.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Releasing again on resume means players come back reset rather than mid-playback.
        JZVideoPlayerStandard.releaseAllVideos();
    }

    private void initView() {
        llBack = findViewById(R.id.ll_back);
        llSearch = findViewById(R.id.ll_search);
        etWord = findViewById(R.id.et_word);
        tvSearch = findViewById(R.id.tv_search);
        recyclerView = findViewById(R.id.recyclerView);
        llInput = findViewById(R.id.ll_input);
        etContent = findViewById(R.id.et_content);
        tvSend = findViewById(R.id.tv_send);
        llBack.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setRefreshingColorResources(R.color.main);
        adapter = new DynamicAdapter(this);
        recyclerView.setAdapter(adapter);
        // Registers this activity as the load-more listener, so onMoreShow fetches the next page
        // when the footer scrolls into view.
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_nomore);
        // Tapping the error footer retries the same page, since page only advances after a
        // successful load.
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
        recyclerView.setRefreshListener(this);
        // Dispatches taps on a row's child views by view id, with the row's bean and adapter
        // position.
        adapter.setOnClickListener((view, bean, position) -> {
            switch (view.getId()) {
                case R.id.ll_recommend: {
                    if (TextUtils.isEmpty(ShareUtils.getToken())) {
                        startActivity(new Intent(DynamicSearchActivity.this, LoginActivity.class));
                    } else {
                        // For a post with id 57 at position 3 the tag becomes "57/3", and send
                        // splits it and posts the comment to 57.
                        etContent.setTag(bean.id + "/" + position);
                        showInputView();
                    }
                    break;
                }
                case R.id.ll_like: {
                    if (TextUtils.isEmpty(ShareUtils.getToken())) {
                        startActivity(new Intent(this, LoginActivity.class));
                    } else {
                        // Passes the current liked state so like() can choose between removing the
                        // like and adding one.
                        like(bean.id, bean.isLiked, position);
                    }
                    break;
                }
                case R.id.ll_report: {
                    if (TextUtils.isEmpty(ShareUtils.getToken())) {
                        startActivity(new Intent(this, LoginActivity.class));
                    } else {
                        // The report screen receives the author's avatar, the post id as a string
                        // and the post text, and is started with request code 109.
                        startActivityForResult(new Intent(this, ReportActivity.class)
                                .putExtra("avatar", bean.author.avatar).putExtra("id", bean.id + "")
                                .putExtra("content", bean.content), 109);
                    }
                    break;
                }
                case R.id.ll_trans: {
                    // A video's frame is read over the network, so the share is built on the pool.
                    ThreadPoolManager.getInstance().execute(() -> toShare(bean));
                    break;
                }
                case R.id.tv_delete: {
                    // Deletion always goes through a confirmation dialog first.
                    showDeleteDynamicDialog(bean.id, position);
                    break;
                }
            }
        });
        // The keyboard listener drives the comment bar. It appears only when isComment was set by
        // a comment tap, and its bottom margin equals the keyboard height so it sits just above
        // the keyboard.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                if (isComment) {
                    llInput.setVisibility(View.VISIBLE);
                    // The cast assumes llInput's parent is a FrameLayout.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) llInput.getLayoutParams();
                    params.bottomMargin = height;
                    // Posting the focus request lets it run after the visibility and margin
                    // changes have been applied.
                    etContent.post(() -> {
                        etContent.requestFocus();
                    });
                }
            }

            @Override
            public void keyBoardHide(int height) {
                // Clearing the flag means a later keyboard, such as one for the search box, does
                // not bring the comment bar back.
                isComment = false;
                llInput.setVisibility(View.GONE);
            }
        });
        // A keyword passed in the intent fills the box and searches at once. Otherwise the search
        // box gets focus and the keyboard after an 800 ms delay.
        word = getIntent().getStringExtra("word");
        if (!TextUtils.isEmpty(word)) {
            etWord.setText(word);
            etWord.setSelection(word.length());
            onRefresh();
        } else {
            etWord.postDelayed(() -> {
                etWord.requestFocus();
                CommonUtils.showSoftInput(this, etWord);
            }, 800);
        }
        etWord.setOnEditorActionListener((v, actionId, event) -> {
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH: {
                    search();
                    break;
                }
            }
            // Returning false lets the editor's default handling of the action continue.
            return false;
        });
    }

    private void toShare(DynamicListBean.DataBean bean) {
        // Only the first media item, if any, picks the share thumbnail. A video uses a frame taken
        // from its URL, a JPEG uses its URL, and any other type or no media falls back to the
        // author's avatar.
        DynamicListBean.DataBean.MediaeBean mediaeBean = bean.mediae.isEmpty() ? null : bean.mediae.get(0);
        UMImage image;
        // With no media the switch value is "", which falls to the avatar case.
        switch (mediaeBean == null ? "" : mediaeBean.type) {
            //显示视频和图片
            case "video/mp4": {
                image = new UMImage(this, getVideoThumbnail(mediaeBean.url));
                break;
            }
            case "image/jpeg": {
                image = new UMImage(this, mediaeBean.url);
                break;
            }
            default: {
                image = new UMImage(this, bean.author.avatar);
                break;
            }
        }
        // The shared link is Contast.shareUrl with the post id appended.
        UMWeb web = new UMWeb(Contast.shareUrl + bean.id);
        web.setTitle(bean.content);//标题
        web.setThumb(image);  //缩略图
        web.setDescription("来自阅龙湾客户端");//描述
        // toShare runs on a pool thread, so the share panel is opened on the UI thread.
        runOnUiThread(() -> new ShareAction(this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.DINGTALK, SHARE_MEDIA.SMS)
                .setCallback(shareListener).open());
    }

    /**
     * Reads a frame from the video URL with an empty header map, which is a blocking network
     * operation, so it is only called from the pool thread. The catch is needed because release()
     * declares IOException.
     */
    public Bitmap getVideoThumbnail(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(path, new HashMap<String, String>());
        Bitmap bitmap = media.getFrameAtTime();
        try {
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void showDeleteDynamicDialog(int id, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Alerts);
        builder.setTitle("提示");
        builder.setMessage("是否要删除此条动态？");
        builder.setPositiveButton("删除", (dialog, which) -> deleteDynamic(id, position));
        // A null listener on the negative button just closes the dialog.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * 删除动态
     */
    private void deleteDynamic(int id, int position) {
        // Sends the delete on the pool. If the response passes DataUtils.checkData, the row at the
        // position captured when it was tapped is removed. A failed or empty response changes
        // nothing.
        ThreadPoolManager.getInstance().execute(() -> {
            String post = MyOkhttp.delete(Contast.postPublish + "/" + id, HttpUtils.getBuild().build());
            runOnUiThread(() -> {
                DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                    @Override
                    public void success(String json, String msg) {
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
     * 分享回调
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // An error message containing the not-installed text gets a per-platform toast: one
            // for the first platform, one for the second, and a third message for every other
            // platform. Any other error shows its own message.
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

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.toast("取消分享");
        }
    };
    /**
     * Set by showInputView and cleared when the keyboard hides; only while it is true does a
     * keyboard show the comment bar.
     */
    private boolean isComment = false;

    private void showInputView() {
        isComment = true;
        // Opening the keyboard here triggers keyBoardShow, which makes the comment bar visible.
        CommonUtils.showSoftInput(this, llInput);
    }

    /**
     * 点赞
     */
    private void like(int id, boolean liked, int position) {
        // An existing like is removed with a DELETE to likeDynamic/id, and a new one is added with
        // a PUT carrying type=0. On success the row's count and liker list are patched in place
        // rather than reloaded.
        ThreadPoolManager.getInstance().execute(() -> {
            String post;
            if (liked) {
                FormBody.Builder build = HttpUtils.getBuild();
                post = MyOkhttp.delete(Contast.likeDynamic + "/" + id, build.build());
            } else {
                FormBody.Builder build = HttpUtils.getBuild().add("type", "0");
                post = MyOkhttp.put(Contast.likeDynamic + "/" + id, build.build());
            }
            runOnUiThread(() -> {
                DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                    @Override
                    public void success(String json, String msg) {
                        DynamicListBean.DataBean dataBean = adapter.getItem(position);
                        DynamicListBean.DataBean.LikerListBean likerListBean = new DynamicListBean.DataBean.LikerListBean();
                        if (liked) {
                            dataBean.likes = dataBean.likes - 1;
                            likerListBean.user = new DynamicListBean.DataBean.LikerListBean.UserBean();
                            // The probe entry carries only the current user's id. contains and
                            // indexOf use LikerListBean's equals, so whether it is found depends
                            // on how that class compares entries.
                            likerListBean.user.id = Integer.parseInt(ShareUtils.getUserId());
                            if (dataBean.likerList.contains(likerListBean)) {
                                dataBean.likerList.remove(dataBean.likerList.indexOf(likerListBean));
                            }
                        } else {
                            dataBean.likes = dataBean.likes + 1;
                            // A new like reads the liker's time and user details from the response
                            // and puts that entry first in the liker list.
                            PostPriseBean postPriseBean = new Gson().fromJson(json, PostPriseBean.class);
                            likerListBean.user = new DynamicListBean.DataBean.LikerListBean.UserBean();
                            likerListBean.addTime = postPriseBean.data.addTime;
                            likerListBean.user.id = postPriseBean.data.user.id;
                            likerListBean.user.avatar = postPriseBean.data.user.avatar;
                            likerListBean.user.nickname = postPriseBean.data.user.nickname;
                            dataBean.likerList.add(0, likerListBean);
                        }
                        // Flips the row's state so the next tap takes the opposite branch.
                        dataBean.isLiked = !liked;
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back: {
                onBackPressed();
                break;
            }
            case R.id.tv_send: {
                String content = etContent.getText().toString();
                // Empty text only shows a hint, and no request is sent.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.toast("说点什么吧...");
                } else {
                    send(content);
                }
                break;
            }
            case R.id.tv_search: {
                search();
                break;
            }
        }
    }

    private void search() {
        word = etWord.getText().toString();
        // An empty keyword shows a toast. Otherwise the keyboard is hidden and the list reloads
        // from page 0.
        if (TextUtils.isEmpty(word)) {
            ToastUtils.toast("请输入关键词");
        } else {
            CommonUtils.hideSoftInput(this, etWord);
            onRefresh();
        }
    }

    @Override
    public void finish() {
        // Hides the comment keyboard before the activity closes.
        CommonUtils.hideSoftInput(this, etContent);
        super.finish();
    }

    private void send(String content) {
        ThreadPoolManager.getInstance().execute(() -> {
            // The tag is read on the worker thread, and send relies on a comment tap having set it
            // first.
            String id = ((String) etContent.getTag()).split("/")[0];
            FormBody.Builder build = HttpUtils.getBuild()
                    .add("content", content);
            String post = MyOkhttp.post(Contast.postPublish + "/" + id + "/comments", build.build());
            runOnUiThread(() -> {
                DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                    @Override
                    public void success(String json, String msg) {
                        // A successful comment only shows the pending-review message and clears
                        // the input; the list is not updated.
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

    private void getData() {
        ThreadPoolManager.getInstance().execute(() -> {
            // Requests ten items starting at page * 10, filtered by the current keyword.
            FormBody.Builder build = HttpUtils.getBuild()
                    .add("appId", App.appId)
                    .add("search", word)
                    .add("start", String.valueOf(page * 10))
                    .add("limit", "10");
            String post = MyOkhttp.get(Contast.postPublish, build.build());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                        @Override
                        public void success(String json, String msg) {
                            // Clearing on page 0 makes a refresh replace the list instead of
                            // appending to it.
                            if (page == 0) {
                                adapter.clear();
                            }
                            DynamicListBean bean = new Gson().fromJson(json, DynamicListBean.class);
                            if (bean.data != null && bean.data.size() > 0) {
                                adapter.addAll(bean.data);
                                // Loading stops once the adapter holds at least count items. With
                                // count 25, pages of 10, 10 and 5 reach 25 on the third load, so
                                // loading stops and page stays at 2.
                                if (adapter.getAllData().size() >= bean.count) {
                                    adapter.stopMore();
                                } else {
                                    page++;
                                }
                            } else {
                                // An empty page ends paging, and on the first page it also leaves
                                // the list empty.
                                if (page == 0) {
                                    adapter.clear();
                                }
                                adapter.stopMore();
                            }
                        }

                        @Override
                        public void fail(String msg) {
                            // A failed or empty response is handled like an empty page: loading
                            // stops, and the list is cleared only on page 0.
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

    @Override
    public void onRefresh() {
        // Pull-to-refresh and new searches both start again from the first page.
        page = 0;
        getData();
    }

    @Override
    public void onMoreShow() {
        // Loads the page at the current index, which the last successful load has already
        // advanced.
        getData();
    }

    @Override
    public void onMoreClick() {

    }
}
