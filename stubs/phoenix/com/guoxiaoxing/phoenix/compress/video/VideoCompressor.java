/*
 * Stand-in for the phoenix video compressor (video transcoding, not rebuilt here): a plain one that
 * copies the source to the destination unchanged on a background thread, reporting progress and the
 * outcome to the listener on the main thread.
 */
package com.guoxiaoxing.phoenix.compress.video;

import android.os.Handler;
import android.os.Looper;

import com.guoxiaoxing.phoenix.compress.video.format.MediaFormatStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompressor {
    private static final VideoCompressor instance = new VideoCompressor();

    public interface Listener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    public static VideoCompressor with() {
        return instance;
    }

    /**
     * The destination is opened here, so an unwritable one throws; an unreadable source is reported
     * through onTranscodeFailed.
     */
    public void asyncTranscodeVideo(String srcPath, String dstPath, MediaFormatStrategy strategy, Listener listener) throws IOException {
        OutputStream output = new FileOutputStream(dstPath);
        Handler handler = new Handler(Looper.getMainLooper());
        // The strategy argument is never read here, while the library transcodes to the format it
        // describes.
        new Thread(() -> {
            File source = new File(srcPath);
            try (OutputStream out = output; InputStream in = new FileInputStream(source)) {
                long total = Math.max(source.length(), 1);
                long done = 0;
                int reportedPercent = -1;
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    int percent = (int) (done * 100 / total);
                    if (percent != reportedPercent) {
                        reportedPercent = percent;
                        double progress = percent / 100.0;
                        handler.post(() -> listener.onTranscodeProgress(progress));
                    }
                }
            } catch (IOException e) {
                handler.post(() -> listener.onTranscodeFailed(e));
                return;
            }
            handler.post(listener::onTranscodeCompleted);
        }).start();
    }
}
