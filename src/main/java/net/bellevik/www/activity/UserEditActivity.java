/*
 * Screen where the user views and edits their nickname, real name, phone and avatar, with the
 * current values read from ShareUtils. Name and phone edits happen in RenameActivity and
 * BindPhoneActivity, whose results come back through onActivityResult to refresh the labels. The
 * avatar goes through a longer chain: bottom dialog, permission check, gallery pick or camera
 * capture, a 1:1 uCrop crop, a multipart upload, and then commit of the returned URL. The images
 * and imageUri fields carry state between takePhoto/openGallery and the crop and result handlers,
 * so a pick or capture must come before the crop. Network work runs on ThreadPoolManager, and UI
 * updates are posted back with runOnUiThread.
 */
package net.bellevik.www.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.bellevik.www.R;
import net.bellevik.www.bean.ImageUploadBean;
import net.bellevik.www.glide.ImageUtils;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.view.CircularImage;
import net.bellevik.www.widget.HeadLayout;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/* 编辑用户信息 */
public class UserEditActivity extends BaseActivity implements View.OnClickListener {
    private HeadLayout mMainHead;
    private LinearLayout mNicknameLl;
    private TextView mNicknameTv;
    private LinearLayout mHeadIconLl;
    private CircularImage mHeadIv;
    private LinearLayout mNameLl;
    private TextView mNameTv;
    private LinearLayout mPhoneLl;
    private TextView mPhoneTv;
    private LinearLayout mWxLl;
    private TextView mWxTv;
    /**
     * Temp directory under Contast.tempPath, set by openGallery and takePhoto; startPhotoZoom
     * writes the cropped output file into it.
     */
    private File images;
    /**
     * Target URI handed to the camera app; the REQUEST_CAPTURE branch of onActivityResult crops
     * from this field, not from the returned Intent.
     */
    private Uri imageUri;
    private ProgressDialog progressDialog;
    /**
     * Each code is used twice: as a permission request code in onRequestPermissionsResult and as
     * an activity request code in onActivityResult.
     */
    private final int REQUEST_GALLERY = 101, REQUEST_CAPTURE = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_info_layout);
        initView();
    }

    private void initView() {
        // Created once and reused for every upload; touching outside it does not dismiss it, so
        // the user cannot hide it while work is running.
        progressDialog = new ProgressDialog(this, R.style.AlertsProgress);
        progressDialog.setMessage("头像修改中...");
        progressDialog.setCanceledOnTouchOutside(false);

        mMainHead = findViewById(R.id.head_main);
        mNicknameTv = findViewById(R.id.tv_nickname);
        mNicknameLl = findViewById(R.id.ll_nickname);
        mNicknameLl.setOnClickListener(this);
        mHeadIv = findViewById(R.id.iv_head);
        mHeadIconLl = findViewById(R.id.ll_head_icon);
        mHeadIconLl.setOnClickListener(this);
        mNameTv = findViewById(R.id.tv_name);
        mNameLl = findViewById(R.id.ll_name);
        mNameLl.setOnClickListener(this);
        mPhoneTv = findViewById(R.id.tv_phone);
        mPhoneLl = findViewById(R.id.ll_phone);
        mPhoneLl.setOnClickListener(this);
        mWxTv = findViewById(R.id.tv_wx);
        mWxLl = findViewById(R.id.ll_wx);
        mWxLl.setOnClickListener(this);

        mMainHead.setTitle("个人资料");
        // Routes header clicks to onClick, where the R.id.ll_back case finishes the screen.
        mMainHead.ivClick(this);
        // An empty stored value is shown as the 未设置 placeholder instead of a blank label.
        mNicknameTv.setText(TextUtils.isEmpty(ShareUtils.getMemberName()) ? "未设置" : ShareUtils.getMemberName());
        mNameTv.setText(TextUtils.isEmpty(ShareUtils.getRealName()) ? "未设置" : ShareUtils.getRealName());
        mPhoneTv.setText(TextUtils.isEmpty(ShareUtils.getPhone()) ? "未设置" : ShareUtils.getPhone());
        ImageUtils.loadImageNoBlack(this, ShareUtils.getAvatar(), mHeadIv);
    }

    @Override
    public void onClick(View v) {
        // Both name rows open RenameActivity with request code 100; the boolean extra "name" is
        // false for the nickname and true for the real name, and onActivityResult reads the same
        // key back to choose which label to update.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_nickname:
                startActivityForResult(new Intent(this, RenameActivity.class).putExtra("name", false), 100);
                break;
            case R.id.ll_head_icon:
                showHeadDialog();
                break;
            case R.id.ll_name:
                startActivityForResult(new Intent(this, RenameActivity.class).putExtra("name", true), 100);
                break;
            case R.id.ll_phone:
                // After BindPhoneActivity returns result code 105, onActivityResult re-reads the
                // phone from ShareUtils instead of from the Intent.
                startActivityForResult(new Intent(this, BindPhoneActivity.class), 109);
                break;
        }
    }

    //显示修改头像的dialog
    private void showHeadDialog() {
        // Inflated with a null root, so the layout params are passed explicitly to setContentView
        // on the next line.
        View v = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);//视图资源
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);//初始化Dialog
        dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));//关联Dialog和资源
        Window window = dialog.getWindow();// 获取Window对象
        window.setWindowAnimations(R.style.main_menu_animstyle); //添加动画
        WindowManager.LayoutParams params = window.getAttributes();//获取布局参数对象
        params.x = 0;//设置横坐标
        // A y offset equal to the full display height pushes the window toward the bottom edge,
        // giving a bottom-sheet placement.
        params.y = getWindowManager().getDefaultDisplay().getHeight();//设置纵坐标
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;//设置宽度全屏
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Applies the edited params to the dialog's window.
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
        Button btnGallery = v.findViewById(R.id.gallery_pup);
        Button btnPhotograph = v.findViewById(R.id.photograph_pup);
        Button btnCancel = v.findViewById(R.id.cancel_pup);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnPhotograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first so it does not stay on top of the permission
                // prompt or the launched camera or gallery.
                dialog.dismiss();
                checkCameraPermission();//打开相机
            }
        });
        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                checkWritePermission();//打开相册
            }
        });
    }

    private void checkCameraPermission() {
        // Below API 23, permissions are granted at install time, so the method goes straight to
        // the camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> perms = new ArrayList<>();
            // Only missing permissions are collected. For example, if storage is granted but
            // camera is not, it requests [CAMERA] with code 103; if both are granted, the list is
            // empty and takePhoto runs at once.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                perms.add(Manifest.permission.CAMERA);
            }
            if (perms.size() > 0) {
                String[] permsArray = new String[perms.size()];
                for (int i = 0; i < perms.size(); i++) {
                    permsArray[i] = perms.get(i);
                }
                requestPermissions(permsArray, REQUEST_CAPTURE);
            } else {
                takePhoto();
            }
        } else {
            takePhoto();
        }
    }

    private void checkWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The gallery path needs only the storage permission.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_GALLERY);
            } else {
                openGallery();
            }
        } else {
            openGallery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For the gallery, only the first result is checked; an empty grantResults (an interrupted
        // request) does nothing.
        if (requestCode == REQUEST_GALLERY) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    ToastUtils.toast(this, "您拒绝赋予此权限");
                }
            }
        } else if (requestCode == REQUEST_CAPTURE) {
            // For the camera, every entry must be granted; a single denial shows a toast and
            // stops. An empty array passes the loop and goes on to takePhoto.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.toast(this, "您拒绝赋予此权限");
                    return;
                }
            }
            takePhoto();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //打开相册
    public void openGallery() {
        // Creates the temp directory if needed, because startPhotoZoom later writes its crop
        // output here.
        images = new File(Contast.tempPath);
        if (!images.exists()) {
            images.mkdirs();
        }
        // 激活系统图库，选择一张图片
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {//判断是否有内存卡
            // ACTION_PICK on the external images collection; the chosen image's URI comes back in
            // data.getData() under REQUEST_GALLERY.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_GALLERY);
        } else {
            Toast.makeText(this, "存储不可用", Toast.LENGTH_LONG).show();
        }
    }

    // 打开相机，拍一张图片
    public void takePhoto() {
        images = new File(Contast.tempPath);
        if (!images.exists()) {
            images.mkdirs();
        }

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {//判断是否有内存卡
            // Named by the current millisecond timestamp, e.g. 1234567890123.jpg, so each capture
            // gets a fresh file.
            File file = new File(images, System.currentTimeMillis() + ".jpg");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                imageUri = FileProvider.getUriForFile(this,
                        "net.bellevik.www.MyPhotoProvider",
                        file
                );
            } else {
                imageUri = Uri.fromFile(file);
            }

            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Gives the camera app access to the FileProvider URI it is handed.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, REQUEST_CAPTURE);
        } else {
            Toast.makeText(this, "存储不可用", Toast.LENGTH_LONG).show();
        }
    }

    // 裁剪
    public void startPhotoZoom(Activity activity, Uri uri) {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(getResources().getColor(R.color.main));
        options.setStatusBarColor(getResources().getColor(R.color.main));
        // Bottom controls are hidden, so the crop screen shows only the crop area and toolbar.
        options.setHideBottomControls(true);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);//设置压缩后的图片格式
        options.setCompressionQuality(100);//设置压缩质量
        options.setFreeStyleCropEnabled(true);//根据图片决定宽高比，不然就是你设置多少 宽高比就是多少

        // Crops to a 1:1 square, capped at 500×500 pixels, into a timestamped file in images; the
        // result arrives in onActivityResult with UCrop.REQUEST_CROP.
        UCrop.of(uri, Uri.fromFile(new File(images, System.currentTimeMillis() + ".png")))
                .withAspectRatio(1, 1)
                .withMaxResultSize(500, 500)
                .withOptions(options)
                .start(activity);

    }

    //裁剪结果处理
    private void setPicToView(Uri uri) {
        // The crop output was built with Uri.fromFile, so its file: string converts to a
        // java.net.URI and then to a local File. On a syntax error the exception is only logged:
        // no upload starts and no dialog is shown.
        try {
            //上传图片
            upLoadImage(new File(new URI(uri.toString())));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    //上传图片
    public void upLoadImage(final File file) {
        // Skips showing the dialog while the activity is finishing, which would attach a window to
        // a dying activity.
        if (progressDialog != null && !isFinishing()) {
            progressDialog.show();
        }
        // The blocking OkHttp call must run off the main thread; the results are handed back
        // through runOnUiThread.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // json is null when the HTTP status is not successful, and DataUtils.checkData
                    // receives it as is.
                    final String json = sendFromDataPostRequest(Contast.uploadImage, file, "media");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DataUtils.checkData(json, new DataUtils.CheckDataListener() {
                                @Override
                                public void success(String data, String msg) {
                                    // The whole response is parsed again as ImageUploadBean; its
                                    // data field is the uploaded image URL. The progress dialog
                                    // stays up until commit dismisses it.
                                    ImageUploadBean imageUploadBean = new Gson().fromJson(json, ImageUploadBean.class);
                                    if (!TextUtils.isEmpty(imageUploadBean.data)) {
                                        commit(imageUploadBean.data);
                                    }
                                }

                                @Override
                                public void fail(String msg) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    ToastUtils.toast("头像修改失败");
                                }

                                @Override
                                public void nul() {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    ToastUtils.toast("头像修改失败");
                                }
                            });
                        }
                    });

                } catch (IOException e) {
                    // Network failures from the upload land here, close the dialog and show the
                    // failure toast on the UI thread.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            ToastUtils.toast("头像修改失败");
                        }
                    });
                }
            }
        });
    }

    //提交头像并修改
    private void commit(final String url) {
        // Second request: the form from HttpUtils.getBuild plus the avatar URL is posted to
        // Contast.getUserInfo on a worker thread.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = HttpUtils.getBuild();
                builder.add("avatar", url);
                final String json = MyOkhttp.post(Contast.getUserInfo, builder.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before the response is checked, so it closes whether the
                        // commit succeeds or fails.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        DataUtils.checkData(json, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String data, String msg) {
                                ToastUtils.toast("头像修改成功");
                                ImageUtils.loadImageNoBlack(UserEditActivity.this, url, mHeadIv);
                                // Storing the URL means initView's ShareUtils.getAvatar shows the
                                // new avatar the next time the screen opens.
                                ShareUtils.setAvatar(url);
                                // Result code 105 is the same code set after a name change,
                                // telling the caller the profile changed.
                                setResult(105);
                            }

                            @Override
                            public void fail(String msg) {
                                ToastUtils.toast("头像修改失败");
                            }

                            @Override
                            public void nul() {
                                ToastUtils.toast("头像修改失败");
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * post 以二进制流的方式提交数据
     **/
    public String sendFromDataPostRequest(String url, final File file, String name) throws IOException {
        // The file is sent as an octet-stream part under the given form field, always with a
        // timestamped .png filename whatever the local name is. The bearer token from ShareUtils
        // goes in the Authorization header.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(Objects.requireNonNull(MediaType.parse("multipart/form-data")))
                .addFormDataPart(name, System.currentTimeMillis() + ".png", body)
                .build();
        Request request = new Request.Builder().header("Authorization", "Bearer " + ShareUtils.getToken())
                .post(multipartBody)
                .url(url)
                .build();
        // Synchronous call on a new OkHttpClient; connection errors are thrown as IOException to
        // upLoadImage.
        Response response = new OkHttpClient().newCall(request).execute();
        // On a 2xx status the body is read fully as a string, and string() also closes it; any
        // other status closes the response and returns null.
        if (response.isSuccessful()) {
            return response.body().string();
        }
        response.close();
        return null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result is handled first by resultCode (name and phone screens) and then by
        // requestCode (avatar flow), so both blocks run for every result. Result 101 carries
        // extras "name" (which label) and "content" (the new text).
        if (resultCode == 101) {
            if (data == null) {
                return;
            }
            boolean isRealName = data.getBooleanExtra("name", false);
            String name = data.getStringExtra("content");
            if (isRealName) {
                mNameTv.setText(name);
            } else {
                mNicknameTv.setText(name);
            }
            setResult(105);
        } else if (resultCode == 105) {
            mPhoneTv.setText(ShareUtils.getPhone());
        }

        switch (requestCode) {
            case REQUEST_GALLERY:
                // A cancelled pick returns no data, so nothing happens; otherwise the picked URI
                // goes straight to cropping.
                if (data != null && data.getData() != null) {
                    startPhotoZoom(this, data.getData());
                }
                break;
            case UCrop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the output URI that startPhotoZoom passed to uCrop, then uploads that
                    // file.
                    Uri uri = UCrop.getOutput(data);
                    setPicToView(uri);
                }
                break;
            case REQUEST_CAPTURE:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote the photo to imageUri, so the crop starts from the field
                    // set in takePhoto.
                    startPhotoZoom(this, imageUri);
                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
