/*
 * Builds CaptureActivity under Robolectric, reads its camera field by reflection and pushes
 * preview frames drawn from QR codes through the shadow camera's preview callback. A blank frame
 * starts nothing. A frame that encodes a web address starts WebViewActivity with that url and
 * finishes the scanner. A frame that encodes other text shows that text in the window and keeps
 * the activity open.
 */
package net.bellevik.www.zxing.camera.open;

import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.bellevik.www.ListRows;
import net.bellevik.www.TestSupport;
import net.bellevik.www.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** A camera preview frame (its luminance plane) showing the QR code of the text. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The buffer is sized for a YUV 4:2:0 preview: width times height luminance bytes plus
        // half as many chroma bytes. A 640 by 480 preview, for example, gives 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // A null text gives an all-clear BitMatrix, so the frame is plain white with no code in
        // it.
        BitMatrix code = text == null ? new BitMatrix(size.width, size.height)
                : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Set modules become 0 (black) and clear ones 255 (white), written only into the
                // luminance plane at the start of the buffer.
                data[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return data;
    }

    @Test
    public void scannedLinkOpensInTheArticlePageAndOtherTextIsShown() throws Exception {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        // The blank frame must start nothing, so any start below comes from a decoded code.
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        assertNull(shadowOf(activity).getNextStartedActivity());
        String url = TestSupport.server().baseUrl() + "/pages/article.html?id=10001";
        shadowOf(camera).invokePreviewCallback(frame(camera, url));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        // After handing the link on, the scanner finishes itself.
        assertTrue(activity.isFinishing());

        // A fresh activity is built because the first one finished after the link scan.
        CaptureActivity second = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Camera camera2 = ReflectionHelpers.getField(second, "camera");
        shadowOf(camera2).invokePreviewCallback(frame(camera2, "MEMBER 2024"));
        assertTrue(ListRows.texts(second.getWindow().getDecorView()).contains("MEMBER 2024"));
        assertFalse(second.isFinishing());
    }
}
