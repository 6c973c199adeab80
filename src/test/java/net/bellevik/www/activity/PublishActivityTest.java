/*
 * Drives the publishing screens under Robolectric against the TestSupport server and checks what
 * reaches it. The two main flows start in MainActivity's feed page, open the publish sheet, feed a
 * gallery or camera result back, build PublishActivity from the intent that follows, publish, then
 * read the newest post from the server state and fetch its media over HTTP. Other tests build
 * PublishActivity straight from an intent to probe the media grid's limits and upload failures,
 * call ProgressRequestBody directly, and cover the topic row, text-only posts, forwarding and
 * reporting. setUp logs in before every test, and tearDown waits for background work before the
 * next one runs.
 */
package net.bellevik.www.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.lcw.library.imagepicker.ImagePickerActivity;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.bean.DynamicListBean;
import net.bellevik.www.fragment.DynamicPage;
import net.bellevik.www.request.ProgressRequestBody;
import net.bellevik.www.utils.Contast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Okio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // Every test begins logged in as this account; publishPhotosPickedFromTheFeed switches to
        // another one with its own logIn call.
        TestSupport.logIn("13800000002");
    }

    @After
    public void tearDown() {
        // Blocks until work the test left running off the main thread has ended, so it cannot
        // touch the server or shared statics during the next test.
        TestSupport.awaitBackgroundWork();
    }

    /**
     * Takes the last element of the server's posts array as the post just made; an empty array
     * makes the index -1, and the get throws rather than returning null.
     */
    private static JsonObject lastPost() {
        JsonArray posts = TestSupport.server().state().getAsJsonArray("posts");
        return posts.get(posts.size() - 1).getAsJsonObject();
    }

    /**
     * Writes a real 8x8 JPEG at quality 90 under external storage and returns its absolute path,
     * the form the picker result carries in its path list.
     */
    private static String jpeg(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Parent folders such as DCIM may not exist yet in a fresh Robolectric storage; mkdirs
        // leaves existing ones alone.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void publishPhotosPickedFromTheFeed() throws Exception {
        TestSupport.logIn("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches the bottom bar to the publish tab; the page at adapter index 2 is the
        // DynamicPage whose own publish button opens the sheet.
        main.findViewById(R.id.ll_bottom).findViewById(R.id.ll_publish).performClick();
        DynamicPage page = (DynamicPage) ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.vp_home)).getAdapter()).getItem(2);
        // The fragment's view is created asynchronously after the tab switch, so its buttons can
        // only be found once getView is non-null.
        TestSupport.waitUntil(() -> page.getView() != null);
        page.getView().findViewById(R.id.ll_publish).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.gallery_pup).performClick();
        // Robolectric records started activities instead of launching them, so the picker intent
        // is read back here and its result is delivered by hand.
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(jpeg("DCIM/a.jpg"));
        picked.add(jpeg("DCIM/b.jpg"));
        // Two picked paths under the selectItems key make MainActivity start PublishActivity,
        // whose intent is reused below to build it.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", picked));
        Intent publishIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), publishIntent.getComponent().getClassName());

        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, publishIntent).setup().get();
        EasyRecyclerView topics = publish.findViewById(R.id.rv_topic);
        // Waits for the topic list to be filled from the server, three items here, before the more
        // button can show the full set.
        TestSupport.waitUntil(() -> topics.getRecyclerView().getAdapter().getItemCount() == 3);
        publish.findViewById(R.id.tv_more).performClick();
        ViewGroup flow = publish.findViewById(R.id.fv_main);
        assertEquals(View.VISIBLE, flow.getVisibility());
        // The flow layout shown by tv_more holds five topics; clicking child 1 adds a topic whose
        // name the post content must start with as #name#.
        assertEquals(5, flow.getChildCount());
        flow.getChildAt(1).performClick();
        ((TextView) publish.findViewById(R.id.et_content)).append("排队的人真多");
        publish.findViewById(R.id.tv_publish).performClick();
        TestSupport.waitUntil(publish::isFinishing);
        // Publishing finishes with result code 897, the code the feed tests below hand back to
        // MainActivity.
        assertEquals(897, shadowOf(publish).getResultCode());
        assertEquals(publish.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());
        JsonObject post = lastPost();
        // Spaces are stripped before comparing, so only the topic tag followed by the typed text
        // is checked, whatever spacing the activity puts between them.
        assertEquals("#美食#排队的人真多", post.get("content").getAsString().replace(" ", ""));
        JsonArray mediae = post.getAsJsonArray("mediae");
        assertEquals(2, mediae.size());
        for (JsonElement m : mediae) {
            assertEquals("image/jpeg", m.getAsJsonObject().get("type").getAsString());
            String url = m.getAsJsonObject().get("url").getAsString();
            // The stored media URL must carry no query string; the message of a failed assert is
            // the URL itself.
            assertTrue(url, !url.contains("?"));
            try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                byte[] bytes = r.body().bytes();
                // 0xFF 0xD8 is the JPEG start-of-image marker, so the server holds the encoded
                // image and not some other payload.
                assertEquals((byte) 0xFF, bytes[0]);
                assertEquals((byte) 0xD8, bytes[1]);
            }
        }
    }

    /**
     * Makes a file of exactly length bytes, all zero except the first eight: a box size of 0x18
     * followed by ftyp, the start of an MP4 header. The write happens after setLength at offset 0,
     * so the size holds for any length of eight or more.
     */
    private static File video(String path, long length) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
            out.write(new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p'});
        }
        return file;
    }

    @Test
    public void publishRecordedVideoAwaitsReview() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Storage must report mounted for the recording path to be taken; the test also pins
        // Contast.tempPath to this storage below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Contast fixed tempPath when it loaded, under an earlier test's storage
        Contast.tempPath = Environment.getExternalStorageDirectory() + "/Pictures/BelleVik";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_bottom).findViewById(R.id.ll_publish).performClick();
        DynamicPage page = (DynamicPage) ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.vp_home)).getAdapter()).getItem(2);
        TestSupport.waitUntil(() -> page.getView() != null);
        EasyRecyclerView feedList = page.getView().findViewById(R.id.recyclerView);
        @SuppressWarnings("unchecked")
        RecyclerArrayAdapter<DynamicListBean.DataBean> feed = (RecyclerArrayAdapter<DynamicListBean.DataBean>) feedList.getRecyclerView().getAdapter();
        // The feed must have loaded at least once, so the later check sees the new post missing
        // first and then arriving after the refresh.
        TestSupport.waitUntil(() -> feed.getCount() > 0);
        page.getView().findViewById(R.id.ll_publish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_video).performClick();
        Intent recorder = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.getAction());
        // The recorder writes to the URI in EXTRA_OUTPUT, so the fake video is placed in tempPath
        // under the URI's last segment, where the activity then looks for it.
        Uri output = recorder.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File recorded = video(Contast.tempPath + "/" + output.getLastPathSegment(), 200 * 1024);
        // A 30000 ms duration keeps the 200 KiB recording inside both limits that
        // videoAndImageLimits checks.
        ShadowMediaMetadataRetriever.addMetadata(recorded.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        shadowOf(main).receiveResult(recorder, Activity.RESULT_OK, new Intent());
        Intent publishIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(recorded.getPath(), publishIntent.getStringExtra("path"));

        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, publishIntent).setup().get();
        RecyclerView media = publish.findViewById(R.id.rv_main);
        // One recorded video fills the media grid with a single item.
        assertEquals(1, media.getAdapter().getItemCount());
        ((TextView) publish.findViewById(R.id.et_content)).setText("江边的晚霞");
        publish.findViewById(R.id.tv_publish).performClick();
        // The click shows a progress dialog at once, and its message is read after every
        // main-thread task below.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // one main-thread task at a time, so every progress message shown is seen
        Set<String> messages = new LinkedHashSet<>();
        // A 15 second ceiling stops the loop if the activity never finishes; the asserts after it
        // then report what was seen.
        long end = System.currentTimeMillis() + 15000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!publish.isFinishing() && System.currentTimeMillis() < end) {
            // When no task is queued, a short sleep lets background threads post their progress
            // updates instead of spinning.
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
                // The LinkedHashSet drops repeated messages but keeps their order, which makes the
                // failure text readable.
                messages.add(String.valueOf(shadowOf(dialog).getMessage()));
            }
        }
        // Both stages must have shown: processing reaching 100% and upload passing 50%, the latter
        // written with two spaces before the number.
        assertTrue(messages.toString(), messages.contains("视频处理中 100%") && messages.contains("上传中  50%"));
        assertEquals(897, shadowOf(publish).getResultCode());
        assertEquals(publish.getString(R.string.publish_commit), ShadowToast.getTextOfLatestToast());
        JsonObject post = lastPost();
        // The post is stored with state 1, and the toast is publish_commit rather than the
        // publish_success seen for photos.
        assertEquals(1, post.get("state").getAsInt());
        JsonObject m = post.getAsJsonArray("mediae").get(0).getAsJsonObject();
        assertEquals("video/mp4", m.get("type").getAsString());
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(m.get("url").getAsString()).build()).execute()) {
            // The uploaded video must match the recorded file byte for byte.
            assertArrayEquals(Files.readAllBytes(recorded.toPath()), r.body().bytes());
        }
        // 897 back in the feed refreshes it
        int id = post.get("id").getAsInt();
        assertTrue(feed.getAllData().stream().noneMatch(b -> b.id == id));
        // Delivering 897 to MainActivity as the publish result makes the feed reload until the new
        // post's id appears.
        shadowOf(main).receiveResult(publishIntent, 897, null);
        TestSupport.waitUntil(() -> feed.getAllData().stream().anyMatch(b -> b.id == id));
    }

    @Test
    public void videoAndImageLimits() throws Exception {
        // 120001 ms is one millisecond over the duration the next case accepts, so only the
        // duration is rejected here.
        File longVideo = video(Contast.tempPath + "/long.mp4", 1024);
        ShadowMediaMetadataRetriever.addMetadata(longVideo.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "120001");
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class,
                new Intent().putExtra("path", longVideo.getPath())).setup().get();
        assertEquals("所选视频时长不能大于两分钟", ShadowToast.getTextOfLatestToast());
        RecyclerView media = publish.findViewById(R.id.rv_main);
        assertEquals(1, media.getAdapter().getItemCount());
        // After the rejection the grid keeps a single item of view type 0, the non-image slot,
        // with no video added.
        assertEquals(0, media.getAdapter().getItemViewType(0));

        // 200 MiB plus one byte with a duration of exactly 120000 ms, so only the size is rejected
        // this time.
        File bigVideo = video(Contast.tempPath + "/big.mp4", 200 * 1024 * 1024L + 1);
        ShadowMediaMetadataRetriever.addMetadata(bigVideo.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "120000");
        publish = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("path", bigVideo.getPath())).setup().get();
        assertEquals("所选视频大小不能超过200M", ShadowToast.getTextOfLatestToast());
        media = publish.findViewById(R.id.rv_main);
        assertEquals(1, media.getAdapter().getItemCount());
        assertEquals(0, media.getAdapter().getItemViewType(0));

        ArrayList<String> picked = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            picked.add(jpeg("DCIM/" + i + ".jpg"));
        }
        publish = Robolectric.buildActivity(PublishActivity.class,
                new Intent().putStringArrayListExtra("selectItems", picked).putExtra("hasValue", true)).setup().get();
        media = publish.findViewById(R.id.rv_main);
        // Five images give six items, the sixth being the type 0 slot after them.
        assertEquals(6, media.getAdapter().getItemCount());
        assertEquals(0, media.getAdapter().getItemViewType(5));
        picked.add(jpeg("DCIM/5.jpg"));
        publish = Robolectric.buildActivity(PublishActivity.class,
                new Intent().putStringArrayListExtra("selectItems", picked).putExtra("hasValue", true)).setup().get();
        media = publish.findViewById(R.id.rv_main);
        assertEquals(6, media.getAdapter().getItemCount());
        // With six images the count stays at six and position 5 becomes an image (type 1), so the
        // grid holds at most six and drops its trailing slot when full.
        assertEquals(1, media.getAdapter().getItemViewType(5));
    }

    @Test
    public void deleteTwiceFromAFullGridThenPublishUndecodableImages() throws Exception {
        ArrayList<String> picked = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            picked.add(jpeg("DCIM/" + i + ".jpg"));
        }
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class,
                new Intent().putStringArrayListExtra("selectItems", picked).putExtra("hasValue", true)).setup().get();
        RecyclerView media = publish.findViewById(R.id.rv_main);
        // The delete view of the first child is taken once and clicked twice before the looper
        // runs, so both clicks hit the same view.
        View delete = media.getChildAt(0).findViewById(R.id.iv_delete);
        delete.performClick();
        delete.performClick();
        // Runs the queued adapter updates and layout before the grid is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 5, an image while the grid was full, must be the type 0 slot again after the
        // deletes.
        assertEquals(0, media.getAdapter().getItemViewType(5));

        // two videos picked together are taken as images
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        picked.clear();
        picked.add(video(Contast.tempPath + "/a.mp4", 1024).getPath());
        picked.add(video(Contast.tempPath + "/b.mp4", 1024).getPath());
        publish = Robolectric.buildActivity(PublishActivity.class,
                new Intent().putStringArrayListExtra("selectItems", picked).putExtra("hasValue", true)).setup().get();
        ((TextView) publish.findViewById(R.id.et_content)).setText("两段视频");
        publish.findViewById(R.id.tv_publish).performClick();
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoGoneBeforeItsUploadFailsIt() throws Exception {
        ArrayList<String> picked = new ArrayList<>();
        picked.add(jpeg("DCIM/a.jpg"));
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class,
                new Intent().putStringArrayListExtra("selectItems", picked).putExtra("hasValue", true)).setup().get();
        ((TextView) publish.findViewById(R.id.et_content)).setText("江边");
        // Publishing writes encoded copies under Contast.tempPath; each is deleted right away, and
        // every delete must succeed.
        publish.findViewById(R.id.tv_publish).performClick();
        for (File encoded : new File(Contast.tempPath).listFiles()) {
            assertTrue(encoded.delete());
        }
        // The failure toast is read only after the progress dialog has closed.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoBodyFailsOnAMissingFileOrADroppedConnection() throws Exception {
        // 16 KiB is more than one Okio segment, so complete segments reach the sink below without
        // waiting for a flush.
        File cut = video(Contast.tempPath + "/cut.mp4", 16 * 1024);
        File gone = new File(Contast.tempPath, "gone.mp4");
        // A body over a file that does not exist throws IOException on writeTo, and the attempt
        // must not create the file.
        assertThrows(IOException.class, () -> new ProgressRequestBody(RequestBody.create(null, gone), null, gone).writeTo(new Buffer()));
        assertFalse(gone.exists());
        // Every write to this sink throws, as a reset connection would.
        ForwardingSink dropped = new ForwardingSink(Okio.blackhole()) {
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                throw new IOException("connection reset");
            }
        };
        assertThrows(IOException.class, () -> new ProgressRequestBody(RequestBody.create(null, cut), null, cut).writeTo(Okio.buffer(dropped)));
    }

    @Test
    public void failedTopicRequestHidesTheTopics() {
        String topics = Contast.dynamicTopic;
        // The topic URL is pointed at another path on the test server, and the finally block
        // restores it so later tests see the original.
        Contast.dynamicTopic = TestSupport.server().baseUrl() + "/appsetting.0.json";
        try {
            PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
            PublishTextActivity text = Robolectric.buildActivity(PublishTextActivity.class).setup().get();
            // Both publishing screens must hide their topic row once the topic request has
            // answered.
            TestSupport.waitUntil(() -> publish.findViewById(R.id.ll_topic).getVisibility() == View.GONE
                    && text.findViewById(R.id.ll_topic).getVisibility() == View.GONE);
        } finally {
            Contast.dynamicTopic = topics;
        }
    }

    @Test
    public void textOnlyPostFromLongPress() {
        PublishTextActivity activity = Robolectric.buildActivity(PublishTextActivity.class).setup().get();
        activity.findViewById(R.id.tv_publish).performClick();
        // With no text the first click only shows a toast and does not finish the activity.
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.et_content)).setText("只有文字");
        activity.findViewById(R.id.tv_publish).performClick();
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(897, shadowOf(activity).getResultCode());
        assertEquals("只有文字", lastPost().get("content").getAsString());
        // A text-only post is stored with an empty media list.
        assertEquals(0, lastPost().getAsJsonArray("mediae").size());
    }

    @Test
    public void transForwardsAPost() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransActivity.class)
                .putExtra("avatar", TestSupport.server().baseUrl() + "/media/avatar.png")
                .putExtra("content", "雨后的江边").putExtra("id", "1001");
        // The forwarded post's content arrives as an intent extra and is shown in tv_content2.
        TransActivity activity = Robolectric.buildActivity(TransActivity.class, intent).setup().get();
        assertEquals("雨后的江边", ((TextView) activity.findViewById(R.id.tv_content2)).getText().toString());
        ((TextView) activity.findViewById(R.id.et_content)).setText("转给大家");
        activity.findViewById(R.id.tv_caozuo).performClick();
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(897, shadowOf(activity).getResultCode());
        JsonObject media = lastPost().getAsJsonArray("mediae").get(0).getAsJsonObject();
        assertEquals("application/blog+json", media.get("type").getAsString());
        // The forward is stored as one media entry of type application/blog+json whose URL ends
        // with the forwarded post's id.
        assertTrue(media.get("url").getAsString().endsWith("/api/user-blogs/1001"));
    }

    @Test
    public void reportNeedsAReason() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("avatar", "").putExtra("content", "老街的糯米饭").putExtra("id", "1002");
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        // An empty reason is refused with a toast before anything is sent.
        activity.findViewById(R.id.bt_commit).performClick();
        assertEquals("请输入举报理由...", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.et_reason)).setText("广告");
        activity.findViewById(R.id.bt_commit).performClick();
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals("已举报", ShadowToast.getTextOfLatestToast());
        JsonArray complaints = TestSupport.server().state().getAsJsonArray("complaints");
        JsonObject last = complaints.get(complaints.size() - 1).getAsJsonObject();
        // The complaint stored last on the server carries the reported post's id and the typed
        // reason.
        assertEquals(1002, last.get("userBlogId").getAsInt());
        assertEquals("广告", last.get("description").getAsString());
    }
}
