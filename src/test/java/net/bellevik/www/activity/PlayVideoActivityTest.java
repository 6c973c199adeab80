/*
 * Checks that a long press on media offers a dialog whose save button writes the file into
 * Contast.tempPath. This covers the video player screen, the video post in the feed, the post
 * search and the image viewer. setUp grants the storage permission and binds FileDownloader's
 * service in this process, so downloads run inside the test. savedFiles counts files by suffix,
 * and within one test the counts add up (1, 2, then 3 videos), so each step's expected total
 * depends on the steps before it.
 */
package net.bellevik.www.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.youth.banner.Banner;


import com.liulishuo.filedownloader.services.FileDownloadService;

import net.bellevik.www.ListRows;
import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.adapter.DynamicAdapter;
import net.bellevik.www.fragment.DynamicPage;
import net.bellevik.www.utils.Contast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        // Grants the storage permission the save needs, so no permission request interrupts it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the download service FileDownloader binds, running in this process
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // Registers the service's binder under its component name, so a bindService call for that
        // component is answered by this in-process instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind));
    }

    @After
    public void tearDown() {
        // Lets downloads started in the background finish before the next test begins.
        TestSupport.awaitBackgroundWork();
    }

    /**
     * Counts the files in the save directory whose names end with the suffix. listFiles returns
     * null when the directory is absent, which is counted as zero.
     */
    private static int savedFiles(String suffix) {
        File[] files = new File(Contast.tempPath).listFiles((dir, name) -> name.endsWith(suffix));
        return files == null ? 0 : files.length;
    }

    @Test
    public void longPressSavesTheVideo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra("path", TestSupport.server().baseUrl() + "/media/clip.mp4");
        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        cn.jzvd.JZVideoPlayerStandard player = activity.findViewById(R.id.video_player);
        // A long press on the thumbnail opens the dialog whose save button stores the video.
        player.thumbImageView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_save).performClick();
        TestSupport.waitUntil(() -> savedFiles(".mp4") == 1);

        // a long press on the video post's cover in the feed, then in the post search (1002 is the video post)
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_bottom).findViewById(R.id.ll_publish).performClick();
        DynamicPage page = (DynamicPage) ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.vp_home)).getAdapter()).getItem(2);
        // The fragment's view may not exist right after the tab click, so the test waits for it
        // before looking up the list.
        TestSupport.waitUntil(() -> page.getView() != null);
        // The feed list has one row ahead of the posts, so adapter position p is at row p + 1. The
        // search list has none. The expected totals 2 and 3 build on the first saved video.
        saveFromVideoRow(page.getView().findViewById(R.id.recyclerView), 1, 2);
        intent = new Intent(RuntimeEnvironment.getApplication(), DynamicSearchActivity.class).putExtra("word", "美食");
        DynamicSearchActivity search = Robolectric.buildActivity(DynamicSearchActivity.class, intent).setup().get();
        saveFromVideoRow(search.findViewById(R.id.recyclerView), 0, 3);
    }

    /**
     * Scans the adapter from position 0 for post 1002, so that post must be among the loaded
     * items. It then long-presses the post's cover at that position plus the header count.
     */
    private static void saveFromVideoRow(EasyRecyclerView list, int headers, int saved) {
        DynamicAdapter adapter = (DynamicAdapter) list.getRecyclerView().getAdapter();
        TestSupport.waitUntil(() -> adapter.getCount() > 0);
        int position = 0;
        while (adapter.getItem(position).id != 1002) {
            position++;
        }
        // Keeps the latest dialog, so the wait below can tell when the long press has opened a new
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        // performLongClick returns true only when a listener handled the press.
        assertTrue(ListRows.row(list, position + headers).findViewById(R.id.iv_main).performLongClick());
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_save).performClick();
        TestSupport.waitUntil(() -> savedFiles(".mp4") == saved);
    }

    @Test
    public void longPressSavesTheImageShown() throws Exception {
        ArrayList<String> imgs = new ArrayList<>();
        imgs.add(TestSupport.server().baseUrl() + "/media/red.png");
        imgs.add(TestSupport.server().baseUrl() + "/media/blue.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class)
                .putStringArrayListExtra("imgs", imgs).putExtra("pos", 1);
        ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        Banner banner = activity.findViewById(R.id.banner);
        // With pos 1 the banner must open on the second image. getRealPosition maps the banner's
        // item index back to the list index.
        assertEquals(1, banner.getAdapter().getRealPosition(banner.getCurrentItem()));
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        // Measures the pager's inner RecyclerView before looking up the view holder of the current
        // page.
        pages.measure(0, 0);
        pages.findViewHolderForAdapterPosition(banner.getCurrentItem()).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_save).performClick();
        TestSupport.waitUntil(() -> savedFiles(".jpg") == 1);
        File saved = new File(Contast.tempPath).listFiles((dir, name) -> name.endsWith(".jpg"))[0];
        // Downloads the second image directly and compares bytes. This shows the saved .jpg is the
        // image on screen, not the first one.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(imgs.get(1)).build()).execute()) {
            assertArrayEquals(r.body().bytes(), Files.readAllBytes(saved.toPath()));
        }
    }
}
