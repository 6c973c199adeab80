package net.bellevik.www.activity;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;


import com.liulishuo.filedownloader.services.FileDownloadService;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.utils.Contast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the download service FileDownloader binds, running in this process
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind));
    }

    private static int savedFiles(String suffix) {
        File[] files = new File(Contast.tempPath).listFiles((dir, name) -> name.endsWith(suffix));
        return files == null ? 0 : files.length;
    }

    @Test
    public void longPressSavesTheVideo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra("path", TestSupport.server().baseUrl() + "/media/clip.mp4");
        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        View player = activity.findViewById(R.id.video_player);
        ((cn.jzvd.JZVideoPlayerStandard) player).thumbImageView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_save).performClick();
        TestSupport.waitUntil(() -> savedFiles(".mp4") == 1);
    }
}
