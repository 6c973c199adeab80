/*
 * Shows a non-looping, swipeable gallery of image URLs passed in the intent, and lets the user
 * save an image by long-pressing it. A long press opens a bottom dialog whose save button runs
 * checkWritePermission. That method either saves at once or requests storage permission, with the
 * image URL carried in the request so onRequestPermissionsResult can resume the save. save
 * downloads the URL with FileDownloader into Contast.tempPath under a timestamp name, then
 * broadcasts a media scan so the file is indexed.
 */
package net.bellevik.www.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.bellevik.www.R;
import net.bellevik.www.app.App;
import net.bellevik.www.glide.ImageUtils;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.StatusBarUtil;
import net.bellevik.www.utils.ToastUtils;

/**
 * 图片详情
 */
public class ImageDetailActivity extends BaseActivity {

    private Banner<String, ImageAdapter> banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_detail_layout);
        StatusBarUtil.setTranslucentForCoordinatorLayout(this, 0);
        StatusBarUtil.setLightMode(this);
        initView();
    }

    private void initView() {
        banner = findViewById(R.id.banner);
        // Both extras come from the caller: imgs is the URL list, and pos is the index to open on,
        // 0 if absent.
        ArrayList<String> imgs = getIntent().getStringArrayListExtra("imgs");
        int pos = getIntent().getIntExtra("pos", 0);
        banner.setIndicator(new CircleIndicator(this)).isAutoLoop(false);
        banner.setIndicatorGravity(IndicatorConfig.Direction.CENTER);
        // Opens the gallery on the image at pos instead of the first one.
        banner.setStartPosition(pos);
        banner.setAdapter(new ImageAdapter(imgs));
    }

    public class ImageAdapter extends BannerAdapter<String, ImageAdapter.ImageHolder> {

        public ImageAdapter(List<String> mDatas) {
            super(mDatas);
        }

        @Override
        public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
            //注意，必须设置为match_parent，这个是viewpager2强制要求的
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.deatil_image_item, parent, false);
            return new ImageHolder(view);
        }

        @Override
        public void onBindView(ImageHolder holder, String data, int position, int size) {
            // Each page's URL is drawn by ImageUtils into the holder's root view.
            ImageUtils.loadImageDetail(ImageDetailActivity.this, data, holder.itemView);
        }

        public class ImageHolder extends RecyclerView.ViewHolder {

            public ImageHolder(@NonNull View itemView) {
                super(itemView);
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // getAdapterPosition maps the pressed holder back to its index in mDatas,
                        // which gives the URL this page shows.
                        int pos = getAdapterPosition();
                        String path = mDatas.get(pos);
                        showHeadDialog(path);
                        return true;
                    }
                });
            }
        }
    }

    //弹窗
    private void showHeadDialog(String path) {

        LayoutInflater factory = getLayoutInflater();//提示框
        final View view = factory.inflate(R.layout.image_download_view, null);
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Setting y to the full display height pushes the dialog to the bottom of the screen; with
        // MATCH_PARENT width it spans the screen like a bottom sheet.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 设置显示位置
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        Button btSave = view.findViewById(R.id.bt_save);
        Button cancelPup = view.findViewById(R.id.cancel_pup);
        cancelPup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                checkWritePermission(path);
            }
        });

    }

    private void checkWritePermission(String path) {
        // 检查存储写权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            // 写入的权限
            if (ContextCompat.checkSelfPermission(App.getApp(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissions.size() > 0) {// 申请权限
                // 图片地址附在末尾，回调时取出
                permissions.add(path);
                // Example: without the grant, the list becomes {WRITE_EXTERNAL_STORAGE, path}, and
                // this array is handed to the system, which returns it in the callback.
                String[] permissionArray = new String[permissions.size()];
                for (int i = 0; i < permissions.size(); i++) {
                    permissionArray[i] = permissions.get(i);
                }
                // 456 is the request code matched in onRequestPermissionsResult; this branch runs
                // only on API 23 and up, where requestPermissions exists.
                requestPermissions(permissionArray, 456);
            } else {
                save(path);
            }
        } else {
            save(path);
        }
    }

    private void save(String path) {
        // A fresh file name from the current millisecond time keeps saves made at different
        // moments apart; false tells FileDownloader the path is a file, not a directory.
        FileDownloader.getImpl().create(path)
                .setPath(Contast.tempPath + "/" + System.currentTimeMillis() + ".jpg", false)
                .setListener(new FileDownloadListener() {
                    // Only completed and error act; the other listener callbacks are required
                    // overrides and are left empty.
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        ToastUtils.toast("图片已保存");
                        // The scan broadcast asks the media scanner to index the new file at
                        // task.getPath(), the target path set above, so gallery apps can list it.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + new File(task.getPath())));//启动扫描
                        sendBroadcast(intent);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        ToastUtils.toast("图片保存失败");
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 456) {
            // An empty result means the request was interrupted; index 0 is the storage
            // permission, because it is the only permission ever added and it goes in first.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.toast(ImageDetailActivity.this, "您拒绝赋予此权限");
                return;
            } else {
                // Reads back the URL that checkWritePermission appended as the last array element,
                // for example permissions[1] for a two-element request.
                save(permissions[permissions.length - 1]);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
