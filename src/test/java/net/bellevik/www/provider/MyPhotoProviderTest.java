package net.bellevik.www.provider;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import net.bellevik.www.TestSupport;
import net.bellevik.www.app.App;
import net.bellevik.www.utils.Contast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyPhotoProviderTest {

    @Test
    public void handsOutAContentUriForTheCameraOutput() throws Exception {
        // TestSupport.server() is called first, before App.getApp() is used below.
        TestSupport.server();
        File images = new File(Contast.tempPath);
        // mkdirs creates the directory if it is missing; without it the FileOutputStream below
        // would fail.
        images.mkdirs();
        File capture = new File(images, "1718000000000.jpg");
        try (FileOutputStream out = new FileOutputStream(capture)) {
            out.write("jpeg".getBytes("UTF-8"));
        }
        Uri uri = MyPhotoProvider.getUriForFile(App.getApp(), "net.bellevik.www.MyPhotoProvider", capture);
        assertEquals("content", uri.getScheme());
        assertEquals("net.bellevik.www.MyPhotoProvider", uri.getAuthority());
        try (Cursor cursor = App.getApp().getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("1718000000000.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // "jpeg" is four bytes in UTF-8, hence the expected SIZE of 4.
            assertEquals(4, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
