/*
 * Shows a server-backed feed of posts in a pull-to-refresh list that loads 10 items per page, and
 * handles each post's actions: like or unlike, report, comment through an input bar lifted above
 * the soft keyboard, share through the UMeng share panel, and delete. It also starts the
 * publishing flows (photo capture, video capture, gallery picker). Each flow first asks for
 * runtime permissions, and the answer is routed by request code through onRequestPermissionsResult
 * and onActivityResult into PublishActivity. Network calls run on ThreadPoolManager and hop back
 * to the UI thread, where DataUtils.checkData routes the response to success, fail or nul
 * callbacks that update the adapter. The shared field page is read by getData, advanced on a
 * successful load and reset to 0 by onRefresh.
 */
package net.bellevik.www.fragment;

import android.Manifest;
import android.app.Activity;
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
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.JZVideoPlayerStandard;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.lcw.library.imagepicker.ImagePicker;
import com.lcw.library.imagepicker.manager.SelectionManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ContextUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import net.bellevik.www.R;
import net.bellevik.www.activity.DynamicSearchActivity;
import net.bellevik.www.activity.LoginActivity;
import net.bellevik.www.activity.PublishActivity;
import net.bellevik.www.activity.PublishTextActivity;
import net.bellevik.www.activity.ReportActivity;
import net.bellevik.www.activity.UserDynamicListActivity;
import net.bellevik.www.adapter.DynamicAdapter;
import net.bellevik.www.app.App;
import net.bellevik.www.bean.DynamicListBean;
import net.bellevik.www.bean.PostPriseBean;
import net.bellevik.www.loder.GlideLoader;
import net.bellevik.www.provider.MyPhotoProvider;
import net.bellevik.www.utils.CommonUtils;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ScreenUtils;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.utils.SoftKeyBoardListener;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.zxing.camera.open.CaptureActivity;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements load-more (onMoreShow), pull-to-refresh (onRefresh) and the click handler shared by
 * the search, scan, publish and send views, all registered in initListener and initView.
 */
public class DynamicPage extends BaseFragment implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private ImageView ivScan;
    private LinearLayout llSearch;
    private EasyRecyclerView recyclerView;
    private LinearLayout llPublish;

    DynamicAdapter adapter;
    private LinearLayout llInput;
    private EditText etContent;
    private TextView tvSend;
    /**
     * These request codes serve twice: as permission request codes, and as the
     * startActivityForResult codes of the capture or picker started after the grant. The two
     * callbacks are separate, so the reuse does not clash.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 101;
    private static final int REQUEST_PERMISSION_GALLERY = 102;
    private static final int REQUEST_PERMISSION_VIDEO = 103;
    private static final int REQUEST_SAVE_VIDEO = 104;
    /**
     * Temp directory for captures, re-created by takePhoto and recordVideo before each capture.
     */
    private File images;
    /**
     * Content or file URI handed to the camera app as EXTRA_OUTPUT; it points at captureFile.
     */
    private Uri imageUri;
    /**
     * File the latest photo or video capture writes to; onActivityResult reads it back to pass its
     * absolute path to PublishActivity.
     */
    private File captureFile;

    @Override
    protected void onFragmentFirstVisible() {
        // The first load runs when the fragment first becomes visible, with page still 0, so the
        // list starts from the top.
        getData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page stops any inline video that is still playing.
        JZVideoPlayerStandard.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Releasing on resume as well means no video player carries its state over when the user
        // returns.
        JZVideoPlayerStandard.releaseAllVideos();
    }
    /**
     * Zero-based page index; getData requests start = page * 10 with limit 10, so page 2 asks for
     * items 20 to 29.
     */
    int page = 0;

    private void getData() {
        // The HTTP call blocks, so it runs on the pool; the result is posted back to the UI thread
        // only while the fragment is still attached to an activity.
        ThreadPoolManager.getInstance().execute(() -> {
            FormBody.Builder build = HttpUtils.getBuild()
                    .add("appId", App.appId)
                    .add("start", String.valueOf(page * 10))
                    .add("limit", String.valueOf(10));
            String s = MyOkhttp.get(Contast.postPublish, build.build());
            if (null != getActivity()) {
                getActivity().runOnUiThread(() -> DataUtils.checkData(s, new DataUtils.CheckDataListener() {
                    @Override
                    public void success(String data, String msg) {
                        // Page 0 means a first load or a refresh, so the old rows are dropped
                        // before the new page is appended.
                        if (page == 0) {
                            adapter.clear();
                        }
                        DynamicListBean bean = new Gson().fromJson(data, DynamicListBean.class);

                        if (null != bean.data && bean.data.size() > 0) {
                            adapter.addAll(bean.data);
                            // Paging ends once the adapter holds at least the server's total
                            // count; otherwise page advances for the next load-more. With count
                            // 25, the pages add 10, 10 and 5 items; after the third page the
                            // adapter holds 25 and stopMore shows the no-more footer.
                            if (adapter.getAllData().size() >= bean.count) {
                                adapter.stopMore();
                            } else {
                                page++;
                            }
                        } else {
                            // An empty page ends paging. On the first page it also leaves the list
                            // empty, so stale rows from before a refresh do not remain.
                            if (page == 0) {
                                adapter.clear();
                            }
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        // A failed first load clears the list. Every failure stops load-more, so
                        // the footer does not retry in a loop.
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
                }));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.dynamic_page, container, false);
        // Views and listeners must be wired before onFragmentFirstVisible fires, because getData
        // writes into adapter.
        initView(inflate);
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver was registered on the host activity in initBroad, so it is unregistered
        // there, and only while an activity is still attached.
        if (null != getActivity() && null != broadcastReceiver)
            getActivity().unregisterReceiver(broadcastReceiver);
    }

    private void initView(View inflate) {
        ivScan = inflate.findViewById(R.id.iv_scan);
        llSearch = inflate.findViewById(R.id.ll_search);
        llPublish = inflate.findViewById(R.id.ll_publish);
        recyclerView = inflate.findViewById(R.id.recyclerView);
        llInput = inflate.findViewById(R.id.ll_input);
        etContent = inflate.findViewById(R.id.et_content);
        tvSend = inflate.findViewById(R.id.tv_send);
        // setAdapterWithProgress shows a progress view until the first data arrives; the more,
        // no-more and error layouts are the footers the adapter swaps between as loading continues
        // or stops.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setRefreshingColorResources(getSwipeRefreshLayoutColor());
        adapter = new DynamicAdapter(getActivity());
        recyclerView.setAdapterWithProgress(adapter);
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_nomore);
        // When the error footer appears, load-more is re-armed; tapping the error footer retries
        // the same page through onMoreShow.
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
        initListener();
        // The receiver must be registered here because the save-video flow only starts from an
        // incoming "saveVideo" broadcast.
        initBroad();
        // This header takes view position 0. The adapter's data methods (getItem, remove) use data
        // indices, so the click handlers subtract one from the view position they receive, while
        // notifyItemChanged keeps the view position.
        adapter.addHeader(new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                return LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamic_head_view, parent, false);
            }

            @Override
            public void onBindView(View headerView) {

            }
        });
    }

    private void initBroad() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("saveVideo");
        intentFilter.addAction("savePic");
        // RECEIVER_NOT_EXPORTED keeps the receiver from getting broadcasts sent by other apps, so
        // only this app's "saveVideo" and "savePic" intents arrive.
        if (null != getActivity())
            getActivity().registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action must return early, since a switch on a null String throws
            // NullPointerException.
            if (null == intent || null == intent.getAction()) {
                return;
            }
            switch (intent.getAction()) {
                case "saveVideo":
                    // The path extra is the video's source location; it passes through the save
                    // dialog and the permission check to the downloader unchanged.
                    String path = intent.getStringExtra("path");
                    showSaveDialog(path);
                    break;
                // "savePic" is subscribed to but has no action here.
                case "savePic":
                    break;
                default:
                    break;
            }
        }
    };

    private void showSaveDialog(String path) {
        if (null != getActivity()) {
            // Builds a bottom sheet: full width, wrap-content height, and a y offset equal to the
            // display height, which pushes the window to the bottom edge.
            View popView = getLayoutInflater().inflate(R.layout.image_download_view, null);
            final Dialog dialog = new Dialog(getActivity(), R.style.transparentFrameWindowStyle);
            dialog.setContentView(popView, new ViewGroup.LayoutParams(//使用ViewGroup.LayoutParams
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.main_menu_animstyle);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.onWindowAttributesChanged(wl);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            Button btSave = popView.findViewById(R.id.bt_save);
            btSave.setText("保存视频");
            Button btCancel = popView.findViewById(R.id.cancel_pup);
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            btSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed before the permission check, so a system permission
                    // dialog never appears on top of it.
                    dialog.dismiss();
                    checkWritePermission(path);
                }
            });
        }
    }

    private void checkWritePermission(String path) {
        // Below Android M, permissions are granted at install time, so the download starts at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(App.getApp(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (permissionList.size() > 0) {
                // the video path travels as the last entry so the result callback can pick it up
                permissionList.add(path);
                // Copies the list, including the trailing path entry, into the array form that
                // requestPermissions takes.
                String[] permissions = new String[permissionList.size()];
                for (int i = 0; i < permissionList.size(); i++) {
                    permissions[i] = permissionList.get(i);
                }
                // The answer arrives in onRequestPermissionsResult under REQUEST_SAVE_VIDEO, which
                // checks grantResults[0] and reads the path back from the last entry.
                requestPermissions(permissions, REQUEST_SAVE_VIDEO);
            } else {
                saveVideo(path);
            }
        } else {
            saveVideo(path);
        }
    }

    private void saveVideo(String path) {
        // The dialog is created here but only shown from the pending callback, once the download
        // has actually been queued.
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在保存视频...");
        // The download goes to a new file in the temp directory named by the current millisecond,
        // so repeated saves never overwrite each other. The false flag tells FileDownloader the
        // path is a file, not a directory.
        FileDownloader.getImpl().create(path)
                .setPath(Contast.tempPath + "/" + System.currentTimeMillis() + ".mp4", false)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // The dialog is shown only while the activity is alive and not finishing;
                        // showing it on a dead window would throw.
                        if (null != getActivity() && !progressDialog.isShowing() && !getActivity().isFinishing())
                            progressDialog.show();
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Percent done, computed in long arithmetic so large files do not overflow
                        // int. For example, 512 of 2048 bytes gives 25. An unknown total (0 or
                        // less) reports 0.
                        progressDialog.setProgress(totalBytes > 0 ? (int) (soFarBytes * 100L / totalBytes) : 0);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        progressDialog.dismiss();
                        ToastUtils.toast("视频已保存");
                        if (null != getActivity()) {
                            // The media scanner broadcast makes the new file show up in the
                            // gallery, using the final path the download task reports.
                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + new File(task.getPath()))));
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Paused, error and warn all just close the dialog, without a message, so
                        // the spinner never stays up after the task stops.
                        progressDialog.dismiss();
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        progressDialog.dismiss();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        progressDialog.dismiss();
                    }
                }).start();

    }

    private void initListener() {
        recyclerView.setRefreshListener(this);
        llSearch.setOnClickListener(this);
        llPublish.setOnClickListener(this);
        ivScan.setOnClickListener(this);
        // Post-row clicks are dispatched by the id of the tapped child view; bean is that row's
        // post and position its view position, header included.
        adapter.setOnClickListener((view, bean, position) -> {
            switch (view.getId()) {
                case R.id.iv_head:
                    // The author id goes out as a String extra, which is the type
                    // UserDynamicListActivity receives.
                    startActivity(new Intent(getActivity(), UserDynamicListActivity.class).putExtra("authorId", bean.author.id + ""));
                    break;
                case R.id.ll_like:
                    // Without a stored token, the login screen opens instead, with request code
                    // 134. onActivityResult only reacts to it through the generic result-code
                    // refresh check.
                    if (TextUtils.isEmpty(ShareUtils.getToken())) {
                        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 134);
                        return;
                    }
                    // The current isLiked state is passed along so like() can choose between
                    // removing and adding the like.
                    like(bean.id, bean.isLiked, position);
                    break;
                case R.id.ll_report:
                    if (TextUtils.isEmpty(ShareUtils.getToken())) {
                        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 134);
                        return;
                    }
                    // The report screen gets the post's id, text and author avatar, with request
                    // code 109.
                    startActivityForResult(new Intent(getActivity(), ReportActivity.class)
                            .putExtra("avatar", bean.author.avatar)
                            .putExtra("id", bean.id + "")
                            .putExtra("content", bean.content), 109);
                    break;
                case R.id.ll_trans:
                    // A video's frame is read over the network, so the share is built on the pool.
                    ThreadPoolManager.getInstance().execute(() -> toShare(bean));
                    break;
                case R.id.ll_recommend:
                    if (TextUtils.isEmpty(ShareUtils.getToken())) {
                        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 134);
                        return;
                    }
                    // The tag stores "postId/dataIndex"; send() splits it on "/" and uses the
                    // first part as the post id. For example, post 57 shown at view position 3 is
                    // stored as "57/2".
                    etContent.setTag(bean.id + "/" + (position - 1));
                    // Showing the keyboard triggers keyBoardShow below, which reveals the input
                    // bar.
                    showInputView();
                    break;
                case R.id.tv_delete:
                    showDeleteDynamicDialog(bean.id, position);
                    break;
                default:
                    break;
            }
        });
        SoftKeyBoardListener.setListener(getActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                llInput.setVisibility(View.VISIBLE);
                // The input bar is lifted so it sits above the keyboard: its bottom margin is the
                // keyboard height minus 45dp. For example, with an 800px keyboard and 45dp equal
                // to 135px, the margin is 665px.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) llInput.getLayoutParams();
                layoutParams.bottomMargin = height - ScreenUtils.dp2px(App.getApp(), 45);
                // requestFocus is posted so it runs after the bar has become visible and been laid
                // out.
                etContent.post(() -> etContent.requestFocus());
            }

            @Override
            public void keyBoardHide(int height) {
                // Hiding the keyboard by any means also hides the comment bar.
                llInput.setVisibility(View.GONE);
            }
        });
        tvSend.setOnClickListener(this);
        // A long press on publish opens the text-only editor (request code 198); a short press
        // opens the media chooser in onClick.
        llPublish.setOnLongClickListener(v -> {
            if (TextUtils.isEmpty(ShareUtils.getToken())) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 134);
                return true;
            }
            startActivityForResult(new Intent(getActivity(), PublishTextActivity.class), 198);
            return true;
        });
    }

    /**
     * 获取视频的第一帧
     *
     * @param videoPath 视频所在路径
     * @return 第一帧图片Bitmap对象
     */
    public Bitmap getVideoThumbnail(String videoPath) {
        // A URL can be given as the data source, with empty request headers. Reading a network
        // video this way blocks, which is why toShare runs off the UI thread.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(videoPath, new HashMap<>());
        Bitmap bitmap = media.getFrameAtTime();
        try {
            // The retriever is released before the frame is returned, and the frame stays usable
            // after release.
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void toShare(DynamicListBean.DataBean bean) {
        // Only the first media item chooses the share thumbnail; a post without media has none.
        DynamicListBean.DataBean.MediaeBean mediaeBean = bean.mediae.isEmpty() ? null : bean.mediae.get(0);
        UMImage thumb;
        // JPEG posts use the image URL, MP4 posts use a frame pulled from the video, and anything
        // else, or no media, falls back to the author's avatar.
        switch (mediaeBean == null ? "" : mediaeBean.type) {
            case "image/jpeg":
                thumb = new UMImage(getActivity(), mediaeBean.url);
                break;
            case "video/mp4":
                thumb = new UMImage(getActivity(), getVideoThumbnail(mediaeBean.url));
                break;
            default:
                thumb = new UMImage(getActivity(), bean.author.avatar);
                break;
        }
        // The shared link is the share base URL with the post id appended; the post text becomes
        // the share title.
        UMWeb web = new UMWeb(Contast.shareUrl + bean.id);
        web.setTitle(bean.content);
        web.setThumb(thumb);
        web.setDescription("来自示例客户端");
        if (null != getActivity()) {
            // Opening the share panel touches views, so it has to run on the UI thread, not on the
            // pool thread that called toShare.
            getActivity().runOnUiThread(() -> new ShareAction(getActivity()).withMedia(web)
                    .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.DINGTALK, SHARE_MEDIA.SMS)
                    .setCallback(shareListener)
                    .open());
        }
    }

    private void showDeleteDynamicDialog(int id, int position) {
        if (null != getActivity()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("提示");
            builder.setMessage("是否要删除此条动态？");
            // Only the positive button deletes; the negative button just closes the dialog.
            builder.setPositiveButton("删除", (dialog, which) -> deleteDynamic(id, position));
            builder.setNegativeButton("取消", null);
            builder.show();
        }
    }

    private void deleteDynamic(int id, int position) {
        ThreadPoolManager.getInstance().execute(() -> {
            // Issues an HTTP DELETE on the post's own resource path, appending its id.
            String s = MyOkhttp.delete(Contast.postPublish + "/" + id, HttpUtils.getBuild().build());
            if (null != getActivity()) {
                getActivity().runOnUiThread(() -> DataUtils.checkData(s, new DataUtils.CheckDataListener() {
                    @Override
                    public void success(String data, String msg) {
                        // On success, the row at data index position - 1 is removed, and all
                        // videos are released in case the removed row was playing. A failure or an
                        // empty reply leaves the list unchanged, with no message.
                        adapter.remove(position - 1);
                        JZVideoPlayerStandard.releaseAllVideos();
                    }

                    @Override
                    public void fail(String msg) {

                    }

                    @Override
                    public void nul() {

                    }
                }));
            }
        });
    }

    private void showInputView() {
        // Only the keyboard is requested here; the keyboard listener registered in initListener
        // then positions and shows llInput.
        CommonUtils.showSoftInput(getActivity(), llInput);
    }

    private void like(int dynamicId, boolean liked, int position) {
        ThreadPoolManager.getInstance().execute(() -> {
            String s = null;
            // An existing like is removed with DELETE; a new like is sent with PUT and type "0" on
            // the same resource path.
            if (liked) {
                FormBody.Builder build = HttpUtils.getBuild();
                s = MyOkhttp.delete(Contast.likeDynamic + "/" + dynamicId, build.build());
            } else {
                FormBody.Builder build = HttpUtils.getBuild()
                        .add("type", "0");
                s = MyOkhttp.put(Contast.likeDynamic + "/" + dynamicId, build.build());
            }

            if (null != getActivity()) {
                // s is assigned on two branches, so it is copied into an effectively final
                // variable the UI lambda can capture.
                String finalS = s;
                getActivity().runOnUiThread(() ->
                        DataUtils.checkData(finalS, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String data, String msg) {
                                try {
                                    // The full response is parsed again to read its status; the
                                    // local list is only changed for a 2xx status, and any other
                                    // status shows the server's msg.
                                    JSONObject jsonObject = new JSONObject(finalS);

                                    if (jsonObject.optInt("status") >= 200 && jsonObject.optInt("status") <= 299) {
                                        DynamicListBean.DataBean dataBean = adapter.getItem(position - 1);
                                        DynamicListBean.DataBean.LikerListBean likerListBean = new DynamicListBean.DataBean.LikerListBean();
                                        // When unliking, the current user's entry is found by
                                        // building a probe entry holding the user id and matching
                                        // it with contains and indexOf. Whether it is removed
                                        // therefore depends on how LikerListBean defines equality.
                                        if (liked) {
                                            dataBean.likes = dataBean.likes - 1;
                                            likerListBean.user = new DynamicListBean.DataBean.LikerListBean.UserBean();
                                            likerListBean.user.id = Integer.parseInt(ShareUtils.getUserId());
                                            if (dataBean.likerList.contains(likerListBean)) {
                                                dataBean.likerList.remove(dataBean.likerList.indexOf(likerListBean));
                                            }
                                        } else {
                                            dataBean.likes = dataBean.likes + 1;
                                            // When liking, the new liker entry (time, id, avatar,
                                            // nickname) comes from the data part of the server
                                            // response, so the local list matches the server.
                                            PostPriseBean postPriseBean = new Gson().fromJson(data, PostPriseBean.class);
                                            likerListBean.user = new DynamicListBean.DataBean.LikerListBean.UserBean();
                                            likerListBean.addTime = postPriseBean.data.addTime;
                                            likerListBean.user.id = postPriseBean.data.user.id;
                                            likerListBean.user.avatar = postPriseBean.data.user.avatar;
                                            likerListBean.user.nickname = postPriseBean.data.user.nickname;
                                            dataBean.likerList.add(likerListBean);
                                        }
                                        // The flag flips only after the server confirms the
                                        // change; notifyItemChanged takes the view position, which
                                        // counts the header.
                                        dataBean.isLiked = !liked;
                                        adapter.notifyItemChanged(position);
                                    } else {
                                        ToastUtils.toast(jsonObject.optString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void fail(String msg) {
                                ToastUtils.toast(msg);
                            }

                            @Override
                            public void nul() {

                            }
                        }));
            }
        });

    }

    @Override
    public void onMoreShow() {
        // The load-more footer reached the screen; page was already advanced by the previous
        // successful load.
        getData();
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onRefresh() {
        // A refresh resets page to 0 so getData clears the list and starts again from the first
        // item.
        page = 0;
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                startActivity(new Intent(getActivity(), DynamicSearchActivity.class));
                break;
            case R.id.iv_scan:
                // The scan button reuses the camera permission check with isPhoto false, which
                // leads to goScan.
                checkCameraPermission(false);
                break;
            case R.id.ll_publish:
                // Publishing media requires a login; without a token the login screen opens with
                // request code 134.
                if (TextUtils.isEmpty(ShareUtils.getToken())) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 134);
                    return;
                }
                showHeadDialog();
                break;
            case R.id.tv_send:
                String content = etContent.getText().toString();
                // An empty comment is rejected locally with a prompt, and no request is sent.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.toast("说点什么吧...");
                    return;
                }
                send(content);
                break;
        }
    }

    private void send(String content) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder build = null;
                // The post id comes from the tag set when the comment bar was opened for a row.
                String[] split = ((String) etContent.getTag()).split("/");
                build = HttpUtils.getBuild()
                        .add("content", content);
                // Sends a POST to the post's comments sub-resource, carrying the text as the
                // "content" form field.
                String s = MyOkhttp.post(Contast.postPublish + "/" + split[0] + "/comments", build.build());
                if (null != getActivity()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DataUtils.checkData(s, new DataUtils.CheckDataListener() {
                                @Override
                                public void success(String data, String msg) {
                                    // A successful post shows the wait_check string, clears the
                                    // field, and hides the keyboard, which also hides the bar
                                    // through keyBoardHide.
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
                        }
                    });
                }
            }
        });
    }

    private void showHeadDialog() {
        View popView = getLayoutInflater().inflate(R.layout.dynamic_photo_choose_dialog, null);
        // requireNonNull makes a detached fragment fail at once instead of building a dialog
        // without a window.
        final Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()), R.style.transparentFrameWindowStyle);
        dialog.setContentView(popView, new ViewGroup.LayoutParams(//使用ViewGroup.LayoutParams
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // The same bottom-sheet placement as the save dialog: a y offset equal to the display
        // height pins it to the bottom edge.
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Button btGallery = popView.findViewById(R.id.gallery_pup);
        Button btPhoto = popView.findViewById(R.id.bt_photo);
        Button cancelPup = popView.findViewById(R.id.cancel_pup);
        Button btVideo = popView.findViewById(R.id.bt_video);
        cancelPup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        btPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The photo button goes through the camera check with isPhoto true, so a grant
                // continues to takePhoto.
                checkCameraPermission(true);
            }
        });
        btGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The gallery button calls the no-argument overload of checkWritePermission, which
                // leads to selectPic, not to a video save.
                checkWritePermission();
            }
        });
        btVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Recording video goes through its own check, which also asks for audio.
                checkVideoPermission();
            }
        });
    }

    /**
     * Video capture needs camera, storage and microphone; the result handler under
     * REQUEST_PERMISSION_VIDEO requires every one of them to be granted.
     */
    private void checkVideoPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(App.getApp(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (ContextCompat.checkSelfPermission(App.getApp(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(App.getApp(),
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }

            if (permissionList.size() > 0) {
                String[] permissions = new String[permissionList.size()];
                for (int i = 0; i < permissionList.size(); i++) {
                    permissions[i] = permissionList.get(i);
                }
                requestPermissions(permissions, REQUEST_PERMISSION_VIDEO);
            } else {
                recordVideo();
            }
        } else {
            recordVideo();
        }
    }

    private void recordVideo() {
        // The temp directory is created if missing, and storage must be mounted before a capture
        // file is named.
        images = new File(Contast.tempPath);
        if (!images.exists()) {
            images.mkdirs();
        }
        String storageState = android.os.Environment.getExternalStorageState();
        if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.toast("存储不可用");
            return;
        }

        // The file is named by the current millisecond so each recording gets a new name;
        // onActivityResult later reads it from captureFile.
        captureFile = new File(images, System.currentTimeMillis() + ".mp4");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri
            imageUri = MyPhotoProvider.getUriForFile(App.getApp(), "net.bellevik.www.MyPhotoProvider", captureFile);
        } else
            imageUri = Uri.fromFile(captureFile);
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The camera result comes back under REQUEST_PERMISSION_VIDEO and is handled in
        // onActivityResult.
        startActivityForResult(intent, REQUEST_PERMISSION_VIDEO);
    }

    /**
     * Asks for camera and storage before opening the gallery picker; the answer is handled under
     * REQUEST_PERMISSION_GALLERY, which requires every one to be granted.
     */
    private void checkWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(App.getApp(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (ContextCompat.checkSelfPermission(App.getApp(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (permissionList.size() > 0) {
                String[] permissions = new String[permissionList.size()];
                for (int i = 0; i < permissionList.size(); i++) {
                    permissions[i] = permissionList.get(i);
                }
                requestPermissions(permissions, REQUEST_PERMISSION_GALLERY);
            } else {
                selectPic();
            }
        } else {
            selectPic();
        }
    }

    private void selectPic() { //选择图片
        if (null != getActivity()) {
            // The picker's previous selection is cleared first, so each publish starts empty.
            SelectionManager.getInstance().removeAll();
            ImagePicker.getInstance()
                    .setTitle("选择图片或视频")
                    .showCamera(false)  //是否显示拍照
                    .showImage(true)    //是否展示图片
                    .showVideo(true)    //是否展示视频
                    .setMaxCount(6)     //最大选择图片数量
                    .setSingleType(true)//图片视频不能同时选择
                    .setImagePaths(null)//保存上一次选择图片的状态，如果不需要可以忽略

                    .setImageLoader(new GlideLoader())  //设置自定义图片加载器，实现ImageLoader接口即可
                    .start(getActivity(), REQUEST_PERMISSION_GALLERY);
        }
    }

    /**
     * isPhoto picks the action after a grant: true takes a photo, false opens the QR scanner. When
     * a request is needed, that choice travels as a marker string.
     */
    private void checkCameraPermission(boolean isPhoto) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(App.getApp(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (ContextCompat.checkSelfPermission(App.getApp(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (permissionList.size() > 0) {
                // the last entry marks which action to continue with after the grant
                permissionList.add(isPhoto ? "photo" : "scan");
                String[] permissions = new String[permissionList.size()];
                for (int i = 0; i < permissionList.size(); i++) {
                    permissions[i] = permissionList.get(i);
                }
                requestPermissions(permissions, REQUEST_PERMISSION_CAMERA);
            } else {
                if (isPhoto) {
                    takePhoto();
                } else {
                    goScan();
                }
            }
        } else {
            if (isPhoto) {
                takePhoto();
            } else {
                goScan();
            }
        }
    }

    public void toSet() {
        // Opens this app's page in the system settings, with request code 222, where a permission
        // refused earlier can be turned on.
        startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", ContextUtil.getPackageName(), null)), 222);
    }

    private void goScan() {
        // Opens the scanner screen without asking for a result.
        startActivity(new Intent(getActivity(), CaptureActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA:
                // Only the first result, the first permission requested, decides here; the marker
                // in the last slot of permissions chooses between photo and scan.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[permissions.length - 1].equals("photo"))
                        takePhoto();
                    else
                        goScan();
                } else {
                    ToastUtils.toast(getActivity(), "您拒绝赋予此权限");
                    return;
                }
                break;
            case REQUEST_PERMISSION_GALLERY:
                // The gallery and video cases need every requested permission; a single refusal
                // shows the toast and stops.
                for (int gr : grantResults) {
                    if (gr != PackageManager.PERMISSION_GRANTED) {
                        ToastUtils.toast(getActivity(), "您拒绝赋予此权限");
                        return;
                    }
                }
                selectPic();
                break;
            case REQUEST_PERMISSION_VIDEO:
                for (int gr : grantResults) {
                    if (gr != PackageManager.PERMISSION_GRANTED) {
                        ToastUtils.toast(getActivity(), "您拒绝赋予此权限");
                        return;
                    }
                }
                recordVideo();
                break;
            case REQUEST_SAVE_VIDEO:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The video path is taken from the last slot of permissions, where
                    // checkWritePermission(String) put it.
                    saveVideo(permissions[permissions.length - 1]);
                } else {
                    ToastUtils.toast(getActivity(), "您拒绝赋予此权限");
                    return;
                }
                break;
        }
        // Denied cases return early, so super only sees the requests that were granted or that
        // fell through the switch.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    public void takePhoto() {
        // The same steps as recordVideo, except the file is a .jpg and the capture intent is for a
        // still image.
        images = new File(Contast.tempPath);
        if (!images.exists()) {
            images.mkdirs();
        }
        String storageState = android.os.Environment.getExternalStorageState();
        if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.toast("存储不可用");
            return;
        }

        captureFile = new File(images, System.currentTimeMillis() + ".jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri
            imageUri = FileProvider.getUriForFile(App.getApp(), "net.bellevik.www.MyPhotoProvider", captureFile);
        } else
            imageUri = Uri.fromFile(captureFile);
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The photo result comes back under REQUEST_PERMISSION_CAMERA.
        startActivityForResult(intent, REQUEST_PERMISSION_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    if (null != getActivity())
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + captureFile)));
                    startActivityForResult(new Intent(getActivity(), PublishActivity.class).putExtra("path", captureFile.getAbsolutePath()), 128);
                }
                break;
            case REQUEST_PERMISSION_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker's result intent is reused as is: it is retargeted to
                    // PublishActivity and marked with hasValue, so the publish screen reads the
                    // selection from its extras.
                    data.setClass(App.getApp(), PublishActivity.class);
                    data.putExtra("hasValue", true);
                    startActivityForResult(data, 128);
                }
                break;
            case REQUEST_PERMISSION_VIDEO:
                if (resultCode == Activity.RESULT_OK) {
                    if (null != getActivity())
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + captureFile)));
                    startActivityForResult(new Intent(getActivity(), PublishActivity.class).putExtra("path", captureFile.getAbsolutePath()), 128);
                }
                break;
            default:
                break;
        }
        // Result codes 111 and 897 trigger a feed refresh whatever request produced them, so
        // returning from publish or from other child screens can reload the list.
        if (resultCode == 111 || resultCode == 897) {
            onRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shown on the UI thread by the share panel; only errors and cancellation give feedback, while
     * start and success stay silent.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // An error message containing the not-installed phrase gets a toast naming the missing
            // app, chosen by platform: DingTalk, QQ, or WeChat for any other platform in the list.
            // Any other error shows its own message.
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

            // Cancelling the share shows a short toast.
            ToastUtils.toast("取消分享");
        }
    };
}
