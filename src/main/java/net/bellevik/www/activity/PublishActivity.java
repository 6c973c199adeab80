/*
 * Composes and publishes a post made of rich text with topic tags plus either up to six images or
 * one video. Topics load from the server at start; tapping one inserts it into the editor.
 * Publishing with media first uploads each file in two requests (a GET that returns a signed
 * upload URL, then a PUT of the file to it) and appends a {type, url} entry to mediaArray. When
 * the entry count reaches the number of selected files, apply() posts the text, a location and the
 * media list. The field size is shared by the grid adapter, the picker result handling and the
 * upload code: 1 means one video, 6 means images.
 */
package net.bellevik.www.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.guoxiaoxing.phoenix.compress.video.VideoCompressor;
import com.guoxiaoxing.phoenix.compress.video.format.MediaFormatStrategyPresets;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.lcw.library.imagepicker.ImagePicker;
import com.lcw.library.imagepicker.utils.MediaFileUtil;
import com.shuyu.textutillib.RichEditBuilder;
import com.shuyu.textutillib.RichEditText;
import com.shuyu.textutillib.listener.OnEditTextUtilJumpListener;
import com.shuyu.textutillib.model.TopicModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.bellevik.www.R;
import net.bellevik.www.app.App;
import net.bellevik.www.bean.DynamicTopicBean;
import net.bellevik.www.bean.GetFilePutUrlBean;
import net.bellevik.www.bean.PublishResponseBean;
import net.bellevik.www.glide.ImageUtils;
import net.bellevik.www.loder.GlideLoader;
import net.bellevik.www.provider.MyPhotoProvider;
import net.bellevik.www.request.ProgressRequestBody;
import net.bellevik.www.utils.CommonUtils;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.utils.StatusBarUtil;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.widget.FlowViewGroup;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the editor, the media grid, both topic views and one progress dialog. Each
 * network step runs on ThreadPoolManager and hops back with runOnUiThread before touching views or
 * mediaArray.
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rich editor; getRealText() gives the text that is posted, and resolveTopicResult() inserts a
     * tapped topic.
     */
    private RichEditText etContent;
    private SelectListAdapter selectListAdapter;
    /**
     * Full topic list, shown in place of the short strip after "more" is tapped.
     */
    private FlowViewGroup fvMain;
    /**
     * Horizontal strip holding at most the first three preset topics.
     */
    private TopicAdapter topicAdapter;
    private LinearLayout llTopic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_layout);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
        initView();
        getTopic();
    }

    /**
     * Fetches preset topics on a pool thread, then parses and fills views on the UI thread. With
     * five tags, the strip gets tags 0 to 2 and the flow group gets all five. A missing bean, a
     * missing userBlog, or a null or empty tag list hides both views instead.
     */
    private void getTopic() {
        ThreadPoolManager.getInstance().execute(() -> {
            String data = MyOkhttp.get(Contast.dynamicTopic);
            runOnUiThread(() -> {
                DynamicTopicBean dynamicTopicBean = new Gson().fromJson(data, DynamicTopicBean.class);
                if (dynamicTopicBean != null && dynamicTopicBean.userBlog != null &&
                        dynamicTopicBean.userBlog.presetTags != null &&
                        dynamicTopicBean.userBlog.presetTags.size() > 0) {
                    if (dynamicTopicBean.userBlog.presetTags.size() > 3) {
                        topicAdapter.addAll(dynamicTopicBean.userBlog.presetTags.subList(0, 3));
                    } else {
                        topicAdapter.addAll(dynamicTopicBean.userBlog.presetTags);
                    }
                    fvMain.setData(dynamicTopicBean.userBlog.presetTags);
                } else {
                    llTopic.setVisibility(View.GONE);
                    fvMain.setVisibility(View.GONE);
                }
            });

        });
    }

    /**
     * Reads the duration in milliseconds from the file's metadata and accepts up to 120000 (two
     * minutes). A file of 125000 ms is rejected. Any exception, including parseInt on a missing
     * duration, also returns false.
     */
    public boolean checkVideo(String filePath) {
        try {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            retr.setDataSource(filePath);
            String dur = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Integer.parseInt(dur) <= 2 * 60 * 1000;//视频不超过2分钟
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * One dialog reused by every stage (compressing, uploading, publishing); each stage only
     * rewrites its message and shows it if hidden.
     */
    private ProgressDialog progressDialog;

    /**
     * Wires click targets, builds the three-column media grid and the editor, and seeds the grid
     * from the launching intent.
     */
    private void initView() {
        // Must exist before any upload, because uploadFilePut appends to it without a null check.
        mediaArray = new JSONArray();
        progressDialog = new ProgressDialog(this, R.style.AlertsProgress);
        progressDialog.setCanceledOnTouchOutside(false);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.tv_publish).setOnClickListener(this);
        findViewById(R.id.ll_location).setOnClickListener(this);
        llTopic = findViewById(R.id.ll_topic);
        EasyRecyclerView rvTopic = findViewById(R.id.rv_topic);
        findViewById(R.id.tv_more).setOnClickListener(this);
        fvMain = findViewById(R.id.fv_main);
        etContent = findViewById(R.id.et_content);
        RecyclerView rvMain = findViewById(R.id.rv_main);
        // Grid scrolling is turned off so the grid sizes to its content inside the page.
        rvMain.setLayoutManager(new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        List<String> strings = new ArrayList<>();
        // A single preselected file passed by the caller. A video must pass both the duration
        // check and the 200 MiB size check before it is added, and then size becomes 1. Any other
        // file type sets size to 6.
        String path = getIntent().getStringExtra("path");
        if (!TextUtils.isEmpty(path)) {
            if (MediaFileUtil.isVideoFileType(path)) {
                if (checkVideo(path)) {
                    if (checkLargeVideo(path)) {
                        size = 1;
                        strings.add(path);
                    } else {
                        ToastUtils.toast("所选视频大小不能超过200M");
                    }

                } else {
                    ToastUtils.toast("所选视频时长不能大于两分钟");
                }

            } else {
                size = 6;
                strings.add(path);
            }
        }
        selectListAdapter = new SelectListAdapter(strings);
        rvMain.setAdapter(selectListAdapter);
        // When the caller sets hasValue, the launching intent is treated as a picker result for
        // request 106. Its selectItems list then replaces the grid contents, including any path
        // added above.
        if (getIntent().getBooleanExtra("hasValue", false))
            onActivityResult(106, RESULT_OK, getIntent());
        // Topics are drawn in the given colour. The model lists start empty and both jump
        // callbacks do nothing.
        RichEditBuilder builder = new RichEditBuilder();
        builder.setEditText(etContent)
                .setTopicModels(new ArrayList<>())
                .setUserModels(new ArrayList<>())
                .setColorTopic("#D31423")
                .setEditTextAtUtilJumpListener(new OnEditTextUtilJumpListener() {
                    @Override
                    public void notifyTopic() {

                    }

                    @Override
                    public void notifyAt() {

                    }
                })
                .builder();
        rvTopic.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvTopic.setAdapter(topicAdapter = new TopicAdapter(this));
        // Tapping a strip topic or a flow topic wraps its text in a TopicModel with an empty id
        // and inserts it at the cursor.
        topicAdapter.setOnItemClickListener(position -> {
            TopicModel topicModel = new TopicModel(topicAdapter.getItem(position), "");
            etContent.resolveTopicResult(topicModel);
        });
        fvMain.setOnClickListener((FlowViewGroup.OnClickListener) position -> {
            TopicModel topicModel = new TopicModel(fvMain.getData().get(position), "");
            etContent.resolveTopicResult(topicModel);
        });
    }

    private void playVideo(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = MyPhotoProvider.getUriForFile(App.getApp(), "net.bellevik.www.MyPhotoProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "video/*");
        List<ResolveInfo> activityInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : activityInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        startActivity(intent);
    }

    /**
     * Empties the selected path list and hides the keyboard before closing, whichever path leads
     * to finish().
     */
    @Override
    public void finish() {
        selectListAdapter.getList().clear();
        CommonUtils.hideSoftInput(PublishActivity.this, etContent);
        super.finish();
    }

    @Override
    public void onClick(View view) {
        // Back closes the screen. Publish needs non-empty text. "More" swaps the three-tag strip
        // for the full flow group.
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_publish:
                String content = etContent.getRealText();
                // Text is required even when media is selected; media alone never reaches
                // commit().
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.toast("说点什么吧");
                } else {
                    commit(content);
                }
                break;
            case R.id.tv_more:
                llTopic.setVisibility(View.GONE);
                fvMain.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * With media selected, upload() runs first and ends in apply() once every file is uploaded.
     * With none, apply() posts the text straight away.
     */
    private void commit(String content) {
        CommonUtils.hideSoftInput(this, etContent);
        if (selectListAdapter.getList().size() > 0) {
            upload(content);
        } else {
            apply(content);
        }
    }

    public static String string2Unicode(String string) {
        StringBuffer unicode = new StringBuffer();
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            // 转换为unicode
            if (c < 256) {
                unicode.append("\\u00");
            } else {
                unicode.append("\\u");
            }
            unicode.append(Integer.toHexString(c));
        }
        return unicode.toString();
    }


    /**
     * Media entries collected across parallel uploads. uploadFilePut compares its length with the
     * selection size to decide when to post. Every failure path replaces it with an empty array,
     * so a retry starts from zero.
     */
    JSONArray mediaArray;

    /**
     * Builds the publish JSON off the UI thread: content, a fixed address and coordinate pair, and
     * the media array (empty if null). It posts this, then handles the reply on the UI thread.
     */
    private void apply(String content) {
        // Skips showing the dialog while the activity is finishing, since showing a window on a
        // finishing activity can fail.
        if (progressDialog != null && !isFinishing()) {
            progressDialog.setMessage("发布中...");
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
        ThreadPoolManager.getInstance().execute(() -> {
            JSONObject publishJson = new JSONObject();
            try {
                publishJson.put("content", content);
                JSONObject locationJson = new JSONObject();
                locationJson.put("address", "龙湾");
                JSONObject coordinate = new JSONObject();
                coordinate.put("lng", 127.11111);
                coordinate.put("lat", 26.111111);
                locationJson.put("coordinate", coordinate);
                publishJson.put("location", locationJson);
                publishJson.put("mediae", mediaArray == null ? new JSONArray() : mediaArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String resultData = MyOkhttp.postPublish(Contast.postPublish, publishJson);
            runOnUiThread(() -> {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // On success, state 0 and non-zero state show different messages. Both set result
                // code 897 and close. Failure and an empty reply reset mediaArray so the next
                // attempt does not resend old entries.
                DataUtils.checkData(resultData, new DataUtils.CheckDataListener() {
                    @Override
                    public void success(String data, String msg) {
                        PublishResponseBean response = new Gson().fromJson(data, PublishResponseBean.class);
                        if (response.data.state != 0) {
                            ToastUtils.toast(getString(R.string.publish_commit));
                        } else {
                            ToastUtils.toast(getString(R.string.publish_success));
                        }
                        setResult(897);
                        finish();
                    }

                    @Override
                    public void fail(String msg) {
                        ToastUtils.toast(msg);
                        mediaArray = null;
                        mediaArray = new JSONArray();
                    }

                    @Override
                    public void nul() {
                        ToastUtils.toast("发布失败！");
                        mediaArray = null;
                        mediaArray = new JSONArray();
                    }
                });

            });
        });
    }

    /**
     * Grid capacity and media mode. 1 means a single video, which also picks video/mp4 and the
     * video dialog text. 6 means images with image/jpeg. It starts at 1 until a selection sets it.
     */
    int size = 1;

    /**
     * For a video, only the first path is compressed and then uploaded. For images, each path is
     * re-encoded and its upload started in turn, so three images start three concurrent uploads. A
     * file that cannot be decoded stops the loop and reports failure.
     */
    private void upload(String content) {
        if (size == 1) {
            compressVideo(selectListAdapter.getList().get(0), content);
        } else {
            for (String s : selectListAdapter.getList()) {
                File file = getFile(new File(s));
                if (file == null) {
                    uploadError();
                    return;
                }
                upLoadImage(file, content);
            }
        }

    }

    /**
     * Re-encodes an image as JPEG at quality 60 into the temp folder, under a name made from the
     * current time in milliseconds. The returned File may be empty if writing fails, and is null
     * if the file cannot be decoded as an image.
     */
    public File getFile(File file) {
        File documentFile = new File(Contast.tempPath);
        if (!documentFile.exists()) {
            documentFile.mkdirs();
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        // Every re-encoded copy is named by the current millisecond, for example
        // 1700000000000.jpg, inside Contast.tempPath.
        File newFile = new File(documentFile, System.currentTimeMillis() + ".jpg");
        try {
            newFile.createNewFile();
            FileOutputStream os = new FileOutputStream(newFile);
            InputStream isBm = new ByteArrayInputStream(baos.toByteArray());

            int len = 0;
            // Copies the compressed JPEG bytes to the file in 100 KB chunks until read() returns
            // -1.
            byte[] buffer = new byte[1024 * 100];
            while ((len = isBm.read(buffer)) != -1) {
                os.write(buffer, 0, len);//buffer 是写入的字节数组 0 表示写入的偏移量 len表示写入的长度
            }
            os.close();
            return newFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newFile;
    }

    /**
     * 视频压缩
     */
    private void compressVideo(String path, String content) {
        // Shows the dialog only if it is hidden, so an already visible dialog keeps its current
        // message.
        if (progressDialog != null && !isFinishing()) {
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage("视频处理中...");
                progressDialog.show();
            }
        }
        File movieDir;
        File compressFile;
        try {
            // The compressed copy goes in a "BelleVik" folder under the public Pictures directory.
            // If the temp file can't be created, the whole publish is abandoned.
            movieDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BelleVik");
            movieDir.mkdir();
            compressFile = File.createTempFile("Bellevik", ".mp4", movieDir);
        } catch (IOException e) {
            Toast.makeText(this, "Failed to create temporary file.", Toast.LENGTH_LONG).show();
            return;
        }
        // Progress v runs from 0 to 1 and is shown as a whole percent: v = 0.457 shows 45%. On
        // completion, the compressed copy is uploaded and a media scan is requested for the
        // original path. On failure, the partial copy's MediaStore row is deleted and the original
        // file is uploaded instead.
        VideoCompressor.Listener listener = new VideoCompressor.Listener() {
            @Override
            public void onTranscodeProgress(double v) {
                if (progressDialog != null) {
                    progressDialog.setMessage("视频处理中 " + (int) (v * 100) + "%");
                }
            }

            @Override
            public void onTranscodeCompleted() {
                upLoadImage(compressFile, content);
                Uri uri = Uri.parse("file://" + new File(path));
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                PublishActivity.this.sendBroadcast(intent);
            }

            @Override
            public void onTranscodeCanceled() {
                // Only this callback switches to the UI thread itself before touching the toast
                // and dialog.
                runOnUiThread(() -> {
                    ToastUtils.toast("视频处理失败，请重试");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onTranscodeFailed(@NonNull Exception e) {
                PublishActivity.this.delete(compressFile.getAbsolutePath());
                upLoadImage(new File(path), content);
            }
        };
        try {
            // Transcodes to the library's 720p preset into the temp file and reports through the
            // listener above.
            VideoCompressor.with().asyncTranscodeVideo(path, compressFile.getAbsolutePath(), MediaFormatStrategyPresets.createAndroid720pStrategy(), listener);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts files that exist and are at most 200 MiB (209715200 bytes). A missing file returns
     * false.
     */
    private boolean checkLargeVideo(String path) {
        boolean flag = false;
        File file = new File(path);
        if (file.exists()) {
            long fileSize = file.length();
            if (fileSize <= 200 * 1024 * 1024L) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Removes the MediaStore row whose DATA column equals the path. The table is chosen by file
     * type: video for a video extension, images otherwise. Both tables share the same DATA column
     * name, so one where clause serves both.
     */
    public void delete(String path) {
        Uri uri;
        if (MediaFileUtil.isVideoFileType(path)) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        String where = MediaStore.Video.Media.DATA + "=?";
        getContentResolver().delete(uri, where, new String[]{path});
    }

    /**
     * Common failure exit for every upload step: it clears collected media, shows a toast and
     * dismisses the dialog so the user can publish again.
     */
    public void uploadError() {
        mediaArray = null;
        mediaArray = new JSONArray(); //上传失败删除数据
        ToastUtils.toast("上传失败");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * First upload step. On a pool thread it asks the server for a signed URL for this file,
     * choosing the MIME type from size. A reply with data moves on to the PUT. A reply without
     * data, a failed check or an IOException ends in uploadError on the UI thread.
     */
    public void upLoadImage(File file, String content) {
        if (progressDialog != null && !isFinishing()) {
            progressDialog.setMessage(size == 6 ? "上传图片中..." : "上传视频中...");
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
        ThreadPoolManager.getInstance().execute(() -> {
            try {
                String resultData = getFromDataPostRequest(Contast.postPublishMedia, file, size == 1 ? "video/mp4" : "image/jpeg");
                runOnUiThread(() -> {
                    DataUtils.checkData(resultData, new DataUtils.CheckDataListener() {
                        @Override
                        public void success(String data, String msg) {
                            GetFilePutUrlBean response = new Gson().fromJson(data, GetFilePutUrlBean.class);
                            if (response.data != null) {
                                uploadFilePut(response.data.url, file, size == 1 ? "video/mp4" : "image/jpeg", content);
                            } else {
                                uploadError();
                            }
                        }

                        @Override
                        public void fail(String msg) {
                            uploadError();
                        }

                        @Override
                        public void nul() {
                            uploadError();
                        }
                    });

                });
            } catch (IOException e) {
                e.printStackTrace();
                runOnUiThread(this::uploadError);
            }
        });
    }

    /**
     * Request 106 carries the picker's selectItems. A lone video is accepted only within two
     * minutes and 200 MiB and sets size to 1. A lone image or any multi-item pick sets size to 6.
     * Picking four images gives four tiles plus the add tile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 106 && resultCode == RESULT_OK) {
            List<String> list = data.getStringArrayListExtra("selectItems");
            if (list != null && list.size() > 0) {
                if (list.size() == 1) {
                    String path = list.get(0);
                    if (MediaFileUtil.isVideoFileType(path)) {
                        if (checkVideo(path)) {
                            if (checkLargeVideo(path)) {
                                size = 1;
                                // addAll replaces the whole list; the picker was given the current
                                // list as preselected, so its result is the full selection.
                                selectListAdapter.addAll(list);
                            } else {
                                ToastUtils.toast("所选视频大小不能超过200M");
                            }

                        } else {
                            ToastUtils.toast("所选视频时长不能大于两分钟");
                        }

                    } else {
                        size = 6;
                        selectListAdapter.addAll(list);
                    }
                } else {
                    size = 6;
                    selectListAdapter.addAll(list);
                }
            }
        }
        // Result code 1567 is checked independently of the request code. It delivers a serialized
        // TopicModel under the data extra, which is inserted into the editor.
        if (resultCode == 1567) {
            TopicModel topicModel = (TopicModel) data.getSerializableExtra("data");
            etContent.resolveTopicResult(topicModel);
        }
    }

    /**
     * Second upload step. It PUTs the file on a pool thread, then records the result on the UI
     * thread. Because appends and the completion check run on the main thread, parallel uploads
     * add entries one at a time. With three images, the third successful PUT brings the length to
     * 3 and triggers apply().
     */
    public void uploadFilePut(String url, File file, String type, String content) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String resultData = sendFromDataPostRequest(url, file, type);
                    runOnUiThread(() -> {
                        // 去掉签名参数，只保留文件地址
                        String url = !TextUtils.isEmpty(resultData) && resultData.contains("http") ? resultData.substring(0, resultData.lastIndexOf("?")) : null;
                        if (!TextUtils.isEmpty(url)) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("type", type);
                                json.put("url", url);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mediaArray.put(json);
                            if (mediaArray.length() == selectListAdapter.getList().size()) {
                                apply(content);
                            }
                        } else {
                            uploadError();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(PublishActivity.this::uploadError);
                }
            }
        });
    }

    /**
     * PUTs the raw file with a bearer token and the given Content-Type. Videos are wrapped to
     * report byte progress to updateDialog. On a 2xx status it returns the same URL it was given;
     * otherwise it returns null.
     */
    public String sendFromDataPostRequest(String url, File file, String type) throws IOException {
        RequestBody body = RequestBody.create(MediaType.parse(type), file);
        Request.Builder requestBuilder = new Request.Builder()
                .header("Authorization", "Bearer " + ShareUtils.getToken())
                .addHeader("Content-Type", type);
        if (type.equals("video/mp4")) {
            body = new ProgressRequestBody(body, this::updateDialog, file);
        }
        Request request = requestBuilder
                .put(body)
                .url(url)
                .build();
        // The whole PUT has no time limit (0), so a large video is not cut off midway.
        OkHttpClient client = new OkHttpClient.Builder().retryOnConnectionFailure(true)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .callTimeout(0, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();
        if (client.newCall(request).execute().isSuccessful()) {
            return url;
        } else {
            return null;
        }
    }

    /**
     * Called from the upload thread, so the dialog is updated on the UI thread, and only while it
     * is showing. Writing 52428800 of 104857600 bytes gives 50.0, formatted with no decimals as
     * "50%".
     */
    private void updateDialog(long bytesWritten, long contentLength, boolean done) {
        runOnUiThread(() -> {
            if (progressDialog.isShowing()) {
                progressDialog.setMessage("上传中  " + Integer.parseInt(
                        new DecimalFormat("0").format((double) bytesWritten / contentLength * 100))
                        + "%");
            }
        });
    }

    /**
     * 获取上传的连接
     */
    public String getFromDataPostRequest(String url, File file, String type) throws IOException {
        // Size and type go in the query. A 34567-byte JPEG yields url +
        // "/post-url?contentType=image/jpeg&contentLength=34567".
        String combinedURLStr = url + "/post-url?contentType=" + type + "&contentLength=" + file.length();
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + ShareUtils.getToken())
                .addHeader("Content-Type", type)
                .get()
                .url(combinedURLStr)
                .build();
        // Unlike the PUT, this request has a 30 s total limit and logs through the interceptor.
        OkHttpClient client = new OkHttpClient.Builder()
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .callTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(getHttpLoggingInterceptor())
                .build();
        // The raw body string is returned for DataUtils.checkData to judge.
        return client.newCall(request).execute().body().string();
    }

    /**
     * Logs full request and response bodies at error level, with the Authorization header value
     * redacted.
     */
    private static HttpLoggingInterceptor getHttpLoggingInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(
                message -> Log.e("OkHttp", "log = " + message)
        );
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpLoggingInterceptor.redactHeader("Authorization");
        return httpLoggingInterceptor;
    }


    /**
     * Grid of selected paths that ends with an add tile while the list holds fewer than size
     * items. With size 6 and four images there are five cells and position 4 is the add tile. With
     * size 1 and one video there is only the video cell.
     */
    class SelectListAdapter extends RecyclerView.Adapter<SelectListAdapter.ViewHolder> {

        private List<String> list;

        public SelectListAdapter(List<String> list) {
            this.list = list;
        }

        /**
         * Swaps in the given list rather than appending to it, then redraws every cell.
         */
        public void addAll(List<String> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public List<String> getList() {
            return list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_image_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Type 0 is the add tile, and type 1 is a selected file with a play badge for videos.
            // The delete icon's tag ("1" for add, "0" for media) is what the main image click
            // reads to decide whether to open the picker.
            switch (getItemViewType(position)) {
                case 0:
                    holder.ivMain.setBackgroundResource(R.drawable.add_icon_v);
                    holder.ivDelete.setVisibility(View.GONE);
                    holder.ivDelete.setTag("1");
                    break;
                case 1:
                    String path = list.get(position);
                    ImageUtils.loadImageNoBlack(PublishActivity.this, path, holder.ivMain);
                    holder.ivDelete.setVisibility(View.VISIBLE);
                    holder.ivDelete.setTag("0");
                    holder.ivPlay.setVisibility(MediaFileUtil.isVideoFileType(path) ? View.VISIBLE : View.GONE);
                    break;

            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the slot just past the last path is the add tile, and only while there is room
            // under size.
            if (list.size() < size && position == list.size()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getItemCount() {
            // Adds one cell for the add tile when the list is below capacity; a full list shows
            // just its items.
            return list.size() < size ? list.size() + 1 : list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView ivMain, ivDelete, ivPlay;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                ivMain = itemView.findViewById(R.id.iv_main);
                ivDelete = itemView.findViewById(R.id.iv_delete);
                ivPlay = itemView.findViewById(R.id.iv_play);
                // Tapping a media tile does nothing; only the add tile ("1") opens the picker.
                ivMain.setOnClickListener(v -> {
                    String type = (String) ivDelete.getTag();
                    switch (type) {
                        case "0":
                            break;
                        case "1":
                            selectPic();
                            break;
                    }
                });
                ivDelete.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    // A second tap before the removal is laid out finds no position.
                    if (position == RecyclerView.NO_POSITION) return;
                    notifyItemRemoved(position);
                    list.remove(position);
                    // A full list gets its add tile back in the freed last slot.
                    if (list.size() == size - 1) notifyItemInserted(list.size());
                });
                // The badge is visible only on video tiles; it plays the file at this holder's
                // current position.
                ivPlay.setOnClickListener(v -> {
                    String path = list.get(getAdapterPosition());
                    playVideo(path);
                });
            }

            /**
             * 选择多张图片
             */
            private void selectPic() {
                // Opens the picker for up to six items of one kind, preselecting the current list.
                // Its result returns to onActivityResult under request 106.
                ImagePicker.getInstance().setTitle("选择图片或视频")//设置标题
                        .showCamera(true)//设置是否显示拍照按钮
                        .showImage(true)//设置是否展示图片
                        .showVideo(true)//设置是否展示视频
                        .setMaxCount(6)//设置最大选择图片数目
                        .setSingleType(true)//设置图片视频不能同时选择
                        .setImagePaths(new ArrayList<>(list))//保存上一次选择图片的状态
                        .setImageLoader(new GlideLoader())//设置自定义图片加载器
                        .start(PublishActivity.this, 106);
            }

        }

    }

    /**
     * Backs the horizontal topic strip; items are added by getTopic() and read back by position on
     * tap.
     */
    static class TopicAdapter extends RecyclerArrayAdapter<String> {
        public TopicAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(parent);
        }

        static class ViewHolder extends BaseViewHolder<String> {
            TextView textView;

            public ViewHolder(ViewGroup parent) {
                super(parent, R.layout.item_flow);
                this.textView = (TextView) this.itemView;
            }

            @Override
            public void setData(String data) {
                // Shows each topic wrapped in hash signs, for example "travel" becomes "#travel#".
                textView.setText("#" + data + "#");
            }
        }
    }
}
