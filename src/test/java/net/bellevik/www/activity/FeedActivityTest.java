/*
 * Exercises the feedback screen: each test logs a fixed phone in, marks external storage as
 * mounted, builds the activity, hands files back through the image picker's result intent and
 * submits. send walks the whole path once, checking the empty-description toast, that the picker
 * is launched, the grid's cell count after picking, the success toast and the advice the server
 * stored last. The first test sends two images and then one video; the second deletes from a grid
 * of three eight-byte .mp4 files and checks the failure toast twice, the second time with
 * Contast.postPublishMedia pointed at a local port-1 address and restored afterwards.
 */
package net.bellevik.www.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lcw.library.imagepicker.ImagePickerActivity;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.utils.Contast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // Feedback needs a logged-in user, so the token is stored before each test builds its
        // activity.
        TestSupport.logIn("13800000039");
        // Code that checks the storage state sees it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Picks the files through the picker, describes them and sends; returns the advice the server stored. */
    private JsonObject send(ArrayList<String> files, int cells) {
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(feed);
        // Submitting before any text is typed only shows the toast asking for a description.
        feed.findViewById(R.id.tv_commit).performClick();
        assertEquals("请描述遇到的问题", ShadowToast.getTextOfLatestToast());
        ((EditText) feed.findViewById(R.id.et_content)).setText("路灯坏了" + files.size());
        RecyclerView grid = feed.findViewById(R.id.rv_main);
        // The image view of the first cell is the one that opens the picker.
        grid.getChildAt(0).findViewById(R.id.iv_main).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker's answer is faked: the chosen paths go back under "selectItems" with
        // RESULT_OK.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(files)));
        // The expected count depends on what was picked: the calls below pass 3 for two images and
        // 1 for one video.
        assertEquals(cells, grid.getAdapter().getItemCount());
        feed.findViewById(R.id.tv_commit).performClick();
        // Uploading and submitting happen off the main thread; the looper runs until the activity
        // finishes.
        TestSupport.waitUntil(feed::isFinishing);
        assertEquals("提交成功！感谢您的建议!", ShadowToast.getTextOfLatestToast());
        JsonArray advices = TestSupport.server().state().getAsJsonArray("advices");
        // The newest advice is last in the array, so an earlier send in the same test doesn't
        // affect what is read.
        JsonObject advice = advices.get(advices.size() - 1).getAsJsonObject();
        assertEquals("路灯坏了" + files.size(), advice.get("content").getAsString());
        return advice;
    }

    @Test
    public void feedbackSendsImagesOrOneVideo() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        ArrayList<String> images = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            images.add(new File(dir, "photo" + i + ".png").getPath());
            UserEditActivityTest.image(images.get(i));
        }
        JsonArray mediae = send(images, 3).getAsJsonArray("mediae");
        assertEquals(2, mediae.size());
        for (int i = 0; i < 2; i++) {
            // The PNG sources are expected on the server as image/jpeg with a .jpg URL.
            assertEquals("image/jpeg", mediae.get(i).getAsJsonObject().get("type").getAsString());
            assertTrue(mediae.get(i).getAsJsonObject().get("url").getAsString().endsWith(".jpg"));
        }

        File video = new File(dir, "clip.mp4");
        // The clip is copied from the server's media folder, taken from newsapi.dir when set and
        // stubs/server otherwise.
        Files.copy(Paths.get(System.getProperty("newsapi.dir", "stubs/server"), "media", "clip.mp4"), video.toPath());
        // Robolectric's retriever knows only the metadata registered for a path, so the 30000 ms
        // duration is declared for this file.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        ArrayList<String> clip = new ArrayList<>();
        clip.add(video.getPath());
        JsonObject media = send(clip, 1).getAsJsonArray("mediae").get(0).getAsJsonObject();
        assertEquals("video/mp4", media.get("type").getAsString());
        assertTrue(media.get("url").getAsString().endsWith(".mp4"));
    }

    /**
     * Taps the chosen cell's image view, answers the picker with the given files and runs what the
     * result posted.
     */
    private static void pick(FeedActivity feed, int cell, ArrayList<String> files) {
        ((RecyclerView) feed.findViewById(R.id.rv_main)).getChildAt(cell).findViewById(R.id.iv_main).performClick();
        shadowOf(feed).receiveResult(shadowOf(feed).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectItems", files));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteTwiceFromAFullGridThenUploadsFail() throws Exception {
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        ((EditText) feed.findViewById(R.id.et_content)).setText("路灯坏了");
        // With invalid image data rejected, decoding these files fails instead of yielding a
        // placeholder bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        RecyclerView grid = feed.findViewById(R.id.rv_main);
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        ArrayList<String> files = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            files.add(new File(dir, "clip" + i + ".mp4").getPath());
            // Each file holds only eight bytes.
            Files.write(Paths.get(files.get(i)), new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p'});
        }
        pick(feed, 0, files);
        View delete = grid.getChildAt(0).findViewById(R.id.iv_delete);
        // Both clicks reach the same view before the looper runs, so no re-layout happens between
        // them.
        delete.performClick();
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid.getAdapter().getItemViewType(2));
        // the two videos left were taken as images
        feed.findViewById(R.id.tv_commit).performClick();
        // The failure toast is read at once, with no wait after the click.
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());

        files.clear();
        files.add(new File(dir, "photo.png").getPath());
        UserEditActivityTest.image(files.get(0));
        // Cell 2 is picked this time, the position found above to have view type 0.
        pick(feed, 2, files);
        String media = Contast.postPublishMedia;
        // The media URL is a static that outlives the test, so the finally block restores it even
        // when the wait times out.
        Contast.postPublishMedia = "http://127.0.0.1:1/";
        try {
            feed.findViewById(R.id.tv_commit).performClick();
            // Waits until the latest dialog is no longer showing, then reads the toast.
            TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Contast.postPublishMedia = media;
        }
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
    }
}
