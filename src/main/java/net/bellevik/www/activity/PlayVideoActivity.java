/*
 * Plays one video named by the path extra and lets the user save it to storage. Playback and the
 * thumbnail use a URL from App.getProxy, while saving downloads the raw path with FileDownloader.
 * A long press on the player opens a bottom dialog. Its save button leads to checkWritePermission,
 * which either saves at once or requests permission and saves from onRequestPermissionsResult.
 * Playback is paused in onPause and all players are released in onDestroy.
 */
package net.bellevik.www.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;
import cn.leo.magic.screen.ScreenAspect;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.bellevik.www.R;
import net.bellevik.www.app.App;
import net.bellevik.www.glide.ImageUtils;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.StatusBarUtil;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.widget.MyVideoPlayer;

/**
 * 播放视频
 *
 */

public class PlayVideoActivity extends BaseActivity implements View.OnLongClickListener {

    /**
     * Request code that links requestPermissions to onRequestPermissionsResult; both places must
     * use the same value.
     */
    private static final int REQUEST_SAVE_VIDEO = 104;


    /**
     * Raw video URL from the intent; the download uses it as given, and playback uses it wrapped
     * by the proxy.
     */
    private String path;


    private MyVideoPlayer videoPlayer;

    @Override
    @ScreenAspect.KtScreenChange(true)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_video_layout);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JZVideoPlayerStandard.releaseAllVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayerStandard.goOnPlayOnPause();
    }


    private void initView() {
        path = getIntent().getStringExtra("path");
        videoPlayer = findViewById(R.id.video_player);
        videoPlayer.fullscreenButton.setVisibility(View.GONE);
        videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The same proxied URL feeds both the thumbnail loader and the player, and playback starts
        // right away.
        String proxyUrl = App.getProxy(this).getProxyUrl(path);
        ImageUtils.loadImageWithoutPlaceholder(this, proxyUrl, videoPlayer.thumbImageView);
        videoPlayer.setUp(proxyUrl, JZVideoPlayer.SCREEN_WINDOW_NORMAL);
        videoPlayer.startVideo();
        // Long presses are caught on the video surface, the start button and the thumbnail, so the
        // save dialog opens whichever one is on top.
        videoPlayer.textureViewContainer.setOnLongClickListener(this);
        videoPlayer.startButton.setOnLongClickListener(this);
        videoPlayer.thumbImageView.setOnLongClickListener(this);
    }



    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no ordinary click follows it.
        showSaveDialog();
        return true;
    }

    /**
     * 显示保存视频弹框
     */
    private void showSaveDialog() {
        View contentView = getLayoutInflater().inflate(R.layout.image_download_view, null);
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 设置显示位置
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The layout is shared with image downloading, so the save button's text is replaced here;
        // both buttons dismiss the dialog before acting.
        Button bt_save = contentView.findViewById(R.id.bt_save);
        bt_save.setText("保存视频");
        Button bt_cancel = contentView.findViewById(R.id.cancel_pup);
        bt_cancel.setOnClickListener(v -> dialog.dismiss());
        bt_save.setOnClickListener(v -> {
            dialog.dismiss();
            checkWritePermission();
        });
    }

    private void checkWritePermission() {
        // Below Android 6.0 storage permission is granted at install, so the video is saved
        // straight away. From 6.0 on a missing permission is requested, and saving waits for the
        // callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(App.getApp(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (deniedList.size() > 0) {
                String[] denieds = new String[deniedList.size()];
                for (int i = 0; i < deniedList.size(); i++) {
                    denieds[i] = deniedList.get(i);
                }
                this.requestPermissions(denieds, REQUEST_SAVE_VIDEO);
            } else {
                saveVideo();
            }
        } else {
            saveVideo();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SAVE_VIDEO: {
                // Only the first result is checked, matching the single permission requested; an
                // empty result array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveVideo();
                } else {
                    ToastUtils.toast(this, "您拒绝赋予此权限");
                    return;
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void saveVideo() {
        // The spinner is created here but shown only once the download reports pending, and each
        // end state below dismisses it.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setMessage("正在保存视频...");
        // Each save gets a new file under Contast.tempPath named <current millis>.mp4; false tells
        // FileDownloader the path is a file, not a folder.
        FileDownloader.getImpl().create(path)
                .setPath(Contast.tempPath + "/" + System.currentTimeMillis() + ".mp4", false)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Shows the spinner only once, and not while the activity is finishing, so
                        // no dialog is attached to a closing window.
                        if (!dialog.isShowing() && !isFinishing()) {
                            dialog.show();
                        }
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // The percent is computed in long because the product can exceed int. For
                        // example, 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000
                        // = 50. An unknown total of 0 or less gives 0.
                        dialog.setProgress(totalBytes > 0 ? (int) (soFarBytes * 100L / totalBytes) : 0);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        dialog.dismiss();
                        ToastUtils.toast("视频已保存");
                        // Asks the media scanner to index the new file so that it appears in
                        // gallery apps.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + new File(task.getPath()))));
                    }

                    // Paused and warn close the spinner without any message, unlike error.
                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        dialog.dismiss();

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        dialog.dismiss();
                        ToastUtils.toast("视频保存失败");
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        dialog.dismiss();

                    }
                }).start();
    }
}
