/*
 * Builds its screen in code: a full-size SurfaceView for the camera preview with a hint text
 * overlaid at the bottom. The camera is opened in onResume and released in onPause, and the
 * surface callback binds the preview to it. Each preview frame goes to onPreviewFrame, which runs
 * one QRCodeReader over the whole frame. The first successful decode stops further frames.
 */
package net.bellevik.www.zxing.camera.open;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import net.bellevik.www.activity.BaseActivity;
import net.bellevik.www.activity.WebViewActivity;

import java.io.IOException;

/**
 * The QR scanner: camera preview frames are decoded with ZXing. A scanned http(s) link opens in WebViewActivity,
 * other text is shown.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private TextView tvResult;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        root.addView(surfaceView);
        tvResult = new TextView(this);
        tvResult.setText("将二维码放入框内，即可自动扫描");
        tvResult.setTextColor(Color.WHITE);
        tvResult.setBackgroundColor(0x99000000);
        tvResult.setPadding(30, 30, 30, 30);
        root.addView(tvResult, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity owns the camera only between onResume and onPause.
        camera = Camera.open();
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback is removed before release, so no frame arrives for a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Binds the preview to the surface once it exists; an IOException is only printed.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Reads the leading luminance plane of the frame, width × height bytes, with no crop and
        // no mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // After a decode no more frames arrive until onResume sets the callback again, so a
            // shown non-link result stays on screen.
            camera.setPreviewCallback(null);
            if (text.startsWith("http://") || text.startsWith("https://")) {
                startActivity(new Intent(this, WebViewActivity.class).putExtra("url", text));
                finish();
            } else {
                tvResult.setText(text);
            }
        } catch (ReaderException e) {
            // no code in this frame: wait for the next one
        } finally {
            // reset runs after every attempt, successful or not, so each frame is decoded from a
            // clean state.
            reader.reset();
        }
    }
}
