/*
 * Runs a feedback form where the user types a description and may attach up to three images or one
 * video of at most two minutes, chosen through ImagePicker into a three-column grid. On submit,
 * text without media is posted straight to Contast.commitAdvices. Otherwise each image is
 * recompressed to JPEG, or the video is transcoded with a 720p preset, and each file is posted on
 * a thread-pool thread to Contast.postPublishMedia. Each returned URL is appended to mediaArray on
 * the UI thread, and once its length equals the selection count, apply() sends the text together
 * with that array. The shared size field caps the grid and makes uploads count as video (1) or
 * images (3).
 */
package net.bellevik.www.activity;

import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.guoxiaoxing.phoenix.compress.video.VideoCompressor;
import com.guoxiaoxing.phoenix.compress.video.format.MediaFormatStrategyPresets;
import com.lcw.library.imagepicker.ImagePicker;
import com.lcw.library.imagepicker.utils.MediaFileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.bellevik.www.R;
import net.bellevik.www.app.App;
import net.bellevik.www.bean.ImageUploadBean;
import net.bellevik.www.glide.ImageUtils;
import net.bellevik.www.loder.GlideLoader;
import net.bellevik.www.provider.MyPhotoProvider;
import net.bellevik.www.utils.ColorUtils;
import net.bellevik.www.utils.CommonUtils;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.widget.HeadLayout;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView rvMain;
    private HeadLayout headMain;
    private EditText etContent;
    private TextView tvCommit;
    private final int REQUEST_GALLERY = 101;
    private final int REQUEST_CAPTURE = 103;
    SelectListAdapter selectListAdapter;
    // 可选数量上限：视频为 1，图片为 3
    int size = 1;
    /**
     * Collects one {"type", "url"} object per uploaded file; it is replaced by an empty array on
     * any upload or submit failure, so a retry starts collecting again.
     */
    JSONArray mediaArray;
    /**
     * One dialog shared by compression, upload and submit: each stage only changes its message and
     * shows it if hidden, and the failure paths and apply's result dismiss it.
     */
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_layout);
        ColorUtils.setStatusBar(this, getResources().getColor(R.color.main));
        initView();
    }

    private void initView() {
        mediaArray = new JSONArray();
        // Touches outside the dialog do not close it, so the user cannot leave it open-ended while
        // a background upload is still running.
        progressDialog = new ProgressDialog(this, R.style.AlertsProgress);
        progressDialog.setCanceledOnTouchOutside(false);
        rvMain = findViewById(R.id.rv_main);
        headMain = findViewById(R.id.head_main);
        etContent = findViewById(R.id.et_content);
        tvCommit = findViewById(R.id.tv_commit);
        headMain.setTitle("报料&反馈");
        headMain.ivClick(v -> finish());
        // Three tiles per row, with vertical scrolling of the grid turned off.
        rvMain.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The list starts empty with size 1, so getItemCount gives 1 and the grid shows only the
        // add tile.
        selectListAdapter = new SelectListAdapter(new ArrayList<>());
        rvMain.setAdapter(selectListAdapter);
        tvCommit.setOnClickListener(this);
    }

    private void playVideo(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = MyPhotoProvider.getUriForFile(App.getApp(), "net.bellevik.www.MyPhotoProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "video/*");
        // Grants read and write on the URI to every activity that matches the intent, because the
        // user may pick any of them from the chooser.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(intent);
    }

    /**
     * Shows the chosen paths followed, while fewer than size are chosen, by one add tile; it holds
     * the list that upload and apply read to learn the selection.
     */
    class SelectListAdapter extends RecyclerView.Adapter<SelectListAdapter.ViewHolder> {
        private List<String> list;

        public SelectListAdapter(List<String> list) {
            this.list = list;
        }

        /**
         * Replaces the list reference with the picker's result instead of merging, because the
         * picker was given the current selection and returns the whole new one.
         */
        public void addAll(List<String> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public List<String> getList() {
            return list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_image_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Type 0 is the add tile and type 1 is a chosen file; see getItemViewType.
            switch (getItemViewType(position)) {
                case 0:
                    holder.ivMain.setBackgroundResource(R.drawable.add_icon_v);
                    holder.ivDelete.setVisibility(View.GONE);
                    // The delete icon's tag marks the tile kind: "1" for the add tile, "0" for a
                    // file. ViewHolder reads this tag to decide whether a tap on the main image
                    // opens the picker.
                    holder.ivDelete.setTag("1");
                    break;
                case 1:
                    String path = list.get(position);
                    ImageUtils.loadImageNoBlack(App.getApp(), path, holder.ivMain);
                    holder.ivDelete.setVisibility(View.VISIBLE);
                    holder.ivDelete.setTag("0");
                    // The play icon appears only on video tiles, so only those tiles can start
                    // playVideo.
                    holder.ivPlay.setVisibility(MediaFileUtil.isVideoFileType(path) ? View.VISIBLE : View.GONE);
                    break;
            }
        }

        // 0 为末尾的添加按钮，1 为已选的图片或视频
        @Override
        public int getItemViewType(int position) {
            // With size 3 and two chosen files, position 2 equals list.size() and is the add tile;
            // with three chosen, no position meets the test, so every tile is a file.
            return (list.size() < size && position == list.size()) ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            // For example, size 3 with two files gives 3 tiles (two files plus add), three files
            // gives 3, and an empty list with size 1 gives 1.
            return list.size() < size ? list.size() + 1 : list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView ivMain;
            private ImageView ivDelete;
            private ImageView ivPlay;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                ivMain = itemView.findViewById(R.id.iv_main);
                ivDelete = itemView.findViewById(R.id.iv_delete);
                ivPlay = itemView.findViewById(R.id.iv_play);
                // Only the add tile, tagged "1", reacts to a tap on the main image; tapping a
                // chosen file does nothing.
                ivMain.setOnClickListener(v -> {
                    switch ((String) ivDelete.getTag()) {
                        case "1":
                            selectPic();
                            break;
                    }
                });
                ivDelete.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    // A second tap before the removal is laid out finds no position.
                    if (position == RecyclerView.NO_POSITION) return;
                    // The removal is announced at the tile's current position, and then the path
                    // at that same index is dropped from the list.
                    notifyItemRemoved(position);
                    list.remove(position);
                    // A full list gets its add tile back in the freed last slot.
                    if (list.size() == size - 1) notifyItemInserted(list.size());
                });

                ivPlay.setOnClickListener(v -> {
                    // getAdapterPosition indexes the list directly, since every file tile sits at
                    // the same index as its path.
                    playVideo(list.get(getAdapterPosition()));
                });
            }

            /**
             * Opens the picker with request code 106, which onActivityResult handles. It passes a
             * copy of the current paths so they show as already chosen, and it allows at most 3
             * items.
             */
            private void selectPic() {
                ImagePicker.getInstance()
                        .setTitle("选择图片或视频")
                        .showCamera(true) // 是否显示拍照按钮
                        .showImage(true)
                        .showVideo(true)
                        .setMaxCount(3)
                        .setSingleType(true)
                        .setImagePaths(new ArrayList<>(list))// 保存上一次选择图片的状态
                        .setImageLoader(new GlideLoader())// 设置自定义图片加载器
                        .start(FeedActivity.this, 106);
            }
        }
    }

    @Override
    public void finish() {
        // Clearing the shared list before closing leaves no selection behind on the adapter.
        selectListAdapter.getList().clear();
        CommonUtils.hideSoftInput(this, etContent);
        super.finish();
    }

    /**
     * Returns true only for a video of at most 120000 ms (two minutes). A 90000 ms clip passes and
     * a 130000 ms clip fails, and so does any file whose duration cannot be read or parsed,
     * because the exception path returns false.
     */
    public boolean checkVideo(String path) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);//文件路径
            // METADATA_KEY_DURATION is a string in milliseconds; a null value makes parseInt
            // throw, which lands in the catch.
            int duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            return duration <= 1000 * 60 * 2;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 106, from selectPic, is handled, and a cancelled pick leaves the current
        // selection unchanged.
        switch (requestCode) {
            case 106:
                if (resultCode == RESULT_OK) {
                    List<String> array = data.getStringArrayListExtra("selectItems");
                    if (array == null || array.size() <= 0) return;
                    // A single video switches the grid to size 1, so no add tile remains. A video
                    // over two minutes is refused with a toast, and the old selection stays.
                    if (array.size() == 1 && MediaFileUtil.isVideoFileType(array.get(0))) {
                        if (checkVideo(array.get(0))) {
                            size = 1;
                            selectListAdapter.addAll(array);
                        } else {
                            ToastUtils.toast("所选视频时长不能大于两分钟");
                        }
                    } else {
                        // Any other result, even one image, sets size 3, so later uploads take the
                        // image path and the add tile stays until three are chosen.
                        size = 3;
                        selectListAdapter.addAll(array);
                    }
                }
                break;
        }
    }

    /**
     * Starts one upload per chosen file; each upload appends to mediaArray, and the last one to
     * arrive triggers apply.
     */
    private void upload(String content) {
        // size is 1 only after a single video was accepted, so the list then holds that one video.
        if (size == 1) {
            compressVideo(selectListAdapter.getList().get(0), content);
        } else {
            for (String path : selectListAdapter.getList()) {
                File file = getFile(new File(path));
                // A file that does not decode as an image stops the loop with a failure message;
                // uploads already started for earlier files keep running.
                if (file == null) {
                    mediaArray = new JSONArray();
                    ToastUtils.toast("上传失败");
                    if (progressDialog != null) progressDialog.dismiss();
                    return;
                }
                // upLoadImage only queues work on the thread pool, so the images upload
                // concurrently, and mediaArray fills in the order the responses arrive.
                upLoadImage(file, content);
            }
        }
    }

    public File getFile(File file) {
        // Every compressed copy is written into Contast.tempPath, which is created on first use. A
        // file that cannot be decoded as an image gives null.
        File tempDir = new File(Contast.tempPath);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        //1创建一个Bitmap对象，解码原始图片
        Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bm == null) return null;
        //2创建一个保存的ByteArrayOutputStream 输出流
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        //3将bm按 JPEG 压缩，压缩质量为 60（0 最低，100 最高）
        bm.compress(Bitmap.CompressFormat.JPEG, 60, bos);
        //4.明保存的jpg位置
        File jpegFile = new File(tempDir,  System.currentTimeMillis() + ".jpg");
        try {
            //5，创建一个新文件
            jpegFile.createNewFile();
            //6. 创建一个将数据写入文件输出流
            FileOutputStream fos = new FileOutputStream(jpegFile);
            //7创建string的一个ByteArrayInputStream bis
            InputStream is = new ByteArrayInputStream(bos.toByteArray());
            //100KB 缓冲区
            byte[] b = new byte[1024 * 100];
            while (true) {
                //将读到的字节放到b数组里面，n代表读取到的数据量
                int n = is.read(b);
                //当n=-1，也就是为读取到文件尾，会终止while循环
                if (n == -1) break;
                //n是读取到字节的数量，b是一个byte数组。作用是将n个字节从数组b写入到fos这个文件输出流中。
                fos.write(b, 0, n);
            }
            //关闭文件流对象
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jpegFile;
    }

    private void checkLargeVideo(String path) {
        File file = new File(path);
        if (file.exists() && file.length() > 300 * 1024 * 1024) {
            ToastUtils.toast("上传视频文件过大，请耐心等待");
        }
    }

    /**
     * Shows the dialog, creates an .mp4 target file, then transcodes asynchronously; the listener
     * either uploads the result or falls back to the source file.
     */
    private void compressVideo(String path, String content) {
        if (progressDialog != null && !isFinishing()) {
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage("视频处理中...");
                progressDialog.show();
            }
        }
        File tempFile;
        try {
            // The output goes to a public Pictures/BelleVik folder; mkdir returns false if it
            // already exists, which is fine here because createTempFile only needs the folder
            // present.
            File downloadsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BelleVik");
            downloadsDir.mkdir();
            // createTempFile adds a unique part between "Bellevik" and ".mp4", so repeated
            // submissions do not overwrite one another.
            tempFile = File.createTempFile("Bellevik", ".mp4", downloadsDir);
        } catch (IOException e) {
            Toast.makeText(this, "Failed to create temporary file.", Toast.LENGTH_LONG).show();
            return;
        }

        // Exactly one of completed, cancelled or failed ends the transcode; completed and failed
        // both go on to upload, while cancelled only reports the error.
        VideoCompressor.Listener listener = new VideoCompressor.Listener() {
            @Override
            public void onTranscodeProgress(double progress) {
                if (progressDialog != null) {
                    // progress runs from 0 to 1; for example 0.375 becomes (int) 37.5 = 37, shown
                    // as 37%.
                    progressDialog.setMessage("视频处理中 " + ((int) (progress * 100)) + "%");
                }
            }

            @Override
            public void onTranscodeCompleted() {
                // Uploads the transcoded file, not the source; upLoadImage switches to the UI
                // thread itself before it touches views.
                upLoadImage(tempFile, content);
                // Asks the media scanner to rescan the source video's path.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + new File(path))));
            }

            @Override
            public void onTranscodeCanceled() {
                runOnUiThread(() -> {
                    ToastUtils.toast("视频处理失败，请重试");
                    if (progressDialog != null) progressDialog.dismiss();
                });
            }

            @Override
            public void onTranscodeFailed(Exception exception) {
                // Removes the half-written output's MediaStore entry, then uploads the untouched
                // source video so the submission can still go through.
                delete(tempFile.getAbsolutePath());
                upLoadImage(new File(path), content);
            }
        };

        // The call returns at once; work continues in the background and reports through listener,
        // and an IOException here only logs, leaving the dialog as it is.
        try {
            VideoCompressor.with()
                    .asyncTranscodeVideo(path, tempFile.getAbsolutePath(), MediaFormatStrategyPresets.createAndroid720pStrategy(), listener);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the MediaStore row whose DATA column equals path, using the video table for video
     * file types and the images table for everything else.
     */
    public void delete(String path) {
        Uri uri;
        String filePath;
        if (MediaFileUtil.isVideoFileType(path)) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            filePath = MediaStore.Video.Media.DATA;
        } else {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            filePath = MediaStore.Images.Media.DATA;
        }
        String selection = filePath + "=?";
        getContentResolver().delete(uri, selection, new String[]{path});
    }

    /**
     * Posts one file off the UI thread and, once the response is back, handles the result on the
     * UI thread, where it appends to mediaArray or resets it.
     */
    public void upLoadImage(File tempFile, String content) {
        if (progressDialog != null && !isFinishing()) {
            progressDialog.setMessage(size == 3 ? "上传图片中..." : "上传视频中...");
            if (!progressDialog.isShowing()) progressDialog.show();
        }
        ThreadPoolManager.getInstance().execute(() -> {
            try {
                // The MIME type follows size, not the file, so in video mode even the untranscoded
                // fallback is sent as video/mp4.
                String responseData = sendFromDataPostRequest(Contast.postPublishMedia, tempFile, size == 1 ? "video/mp4" : "image/jpeg");
                // mediaArray and the dialog are touched only inside this UI-thread block, so
                // concurrent image uploads append one at a time.
                runOnUiThread(() -> {

                    DataUtils.checkData(responseData, new DataUtils.CheckDataListener() {
                        @Override
                        public void success(String data, String msg) {
                            // The whole response is parsed again as ImageUploadBean; its data
                            // field holds the uploaded file's URL, and an empty value adds
                            // nothing.
                            ImageUploadBean bean = new Gson().fromJson(responseData, ImageUploadBean.class);
                            if (!TextUtils.isEmpty(bean.data)) {
                                JSONObject mediaItem = new JSONObject();
                                if (size == 1) {
                                    try {
                                        mediaItem.put("type", "video/mp4");
                                        mediaItem.put("url", bean.data);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        mediaItem.put("type", "image/jpeg");
                                        mediaItem.put("url", bean.data);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // With three images, apply runs only after the third successful
                                // append, when length 3 equals the list size 3.
                                mediaArray.put(mediaItem);
                                // 全部文件上传完成后再提交
                                if (mediaArray.length() == selectListAdapter.getList().size()) {
                                    apply(content);
                                }
                            }
                        }

                        @Override
                        public void fail(String msg) {
                            // Dropping the partial results means a retried submit builds the array
                            // again from new uploads.
                            mediaArray = null;
                            mediaArray = new JSONArray();
                            ToastUtils.toast("上传失败");
                            if (progressDialog != null) progressDialog.dismiss();
                        }

                        @Override
                        public void nul() {
                            mediaArray = null;
                            mediaArray = new JSONArray();
                            ToastUtils.toast("上传失败");
                            if (progressDialog != null) progressDialog.dismiss();
                        }
                    });
                });

            } catch (IOException e) {
                e.printStackTrace();
                // A network or I/O error in the POST gets the same reset and message as a failed
                // response.
                runOnUiThread(() -> {
                    mediaArray = new JSONArray();
                    ToastUtils.toast("上传失败");
                    if (progressDialog != null) progressDialog.dismiss();
                });
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Registered only on tvCommit; a description that is empty after trimming blocks
        // submission whatever media is chosen.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.toast("请描述遇到的问题");
            return;
        }
        commit(content);
    }

    /**
     * With media, upload reaches apply through the last successful upload; without media, the text
     * is submitted at once.
     */
    private void commit(String content) {
        CommonUtils.hideSoftInput(this, etContent);
        if (selectListAdapter.getList().size() > 0) {
            upload(content);
        } else {
            apply(content);
        }
    }

    /**
     * Posts the feedback from the thread pool and handles the result on the UI thread, closing the
     * screen on success.
     */
    final void apply(String content) {
        if (progressDialog != null && !isFinishing()) {
            progressDialog.setMessage("提交中");
            if (!progressDialog.isShowing()) progressDialog.show();
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("content", content);
                    if (selectListAdapter.getList().size() > 0) {
                        // The "mediae" key is sent only when files were chosen, so a text-only
                        // submission carries content alone.
                        jsonObject.put("mediae", mediaArray == null ? new JSONArray() : mediaArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // MyOkhttp.post runs on this pool thread; its response is read only inside the
                // UI-thread block below.
                String responseData = MyOkhttp.post(Contast.commitAdvices, jsonObject.toString());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed whatever the result, so a failure leaves the
                        // form editable for another try.
                        if (progressDialog != null) progressDialog.dismiss();
                        DataUtils.checkData(responseData, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String data, String msg) {
                                ToastUtils.toast("提交成功！感谢您的建议!");
                                // finish also clears the adapter list and hides the keyboard.
                                finish();
                            }

                            @Override
                            public void fail(String msg) {
                                ToastUtils.toast(msg);
                                // Resetting the collected media lets a retry re-upload the files
                                // and rebuild the array from scratch.
                                mediaArray = null;
                                mediaArray = new JSONArray();
                            }

                            @Override
                            public void nul() {
                                ToastUtils.toast("提交失败！");
                                mediaArray = null;
                                mediaArray = new JSONArray();
                            }
                        });
                    }
                });
            }
        });
    }


    /**
     * Sends one file as the raw request body with the given MIME type and the stored bearer token,
     * and returns the response body as a string. execute() blocks, so this must be called off the
     * UI thread, as upLoadImage does.
     */
    public String sendFromDataPostRequest(String url, File file, String mime) throws IOException {//请求网络数据，需要抛异常

        // The body is the file's bytes alone, not a multipart form, so no field name or file name
        // is sent.
        RequestBody fileBody = RequestBody.create(MediaType.parse(mime), file);//构建body

        Request request = new Request.Builder()  //构建请求
                .header("Authorization", "Bearer " + ShareUtils.getToken())
                .addHeader("Content-Type", mime)
                .post(fileBody)
                .url(url)
                .build();
        // The connect, write and read timeouts are 30 seconds; the whole call has no limit (0), so
        // a large video is not cut off midway.
        return new OkHttpClient.Builder()
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .callTimeout(0, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(getHttpLoggingInterceptor())
                .build()
                .newCall(request)
                .execute()
                .body()
                .string();
    }


    private static HttpLoggingInterceptor getHttpLoggingInterceptor() {
        // Each log line is written at error level under the tag "OkHttp" with a "log = " prefix.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> Log.e("OkHttp", "log = " + message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // Logging is at HEADERS level, so the uploaded file is not copied into the log, and the
        // token in the Authorization header is masked in the log output.
        loggingInterceptor.redactHeader("Authorization");
        return loggingInterceptor;
    }
}
