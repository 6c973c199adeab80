/*
 * Wraps an OkHttp request body for a file upload so a listener can follow how many bytes have been
 * sent. The content type and length come from the wrapped body, but writeTo streams the bytes
 * straight from the given file, so both must describe the same file.
 */
package net.bellevik.www.request;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * 文件上传进度计算类
 */

public class ProgressRequestBody extends RequestBody {
    //实际的待包装请求体
    private final RequestBody requestBody;
    //进度回调接口
    private ProgressRequestListener progressListener;
    //包装完成的BufferedSink
    private BufferedSink bufferedSink;

    // 上传文件真实路径
    private File file;

    /**
     * 构造函数，赋值
     *
     * @param requestBody  待包装的请求体
     * @param progressListener 回调接口
     */
    public ProgressRequestBody(RequestBody requestBody, ProgressRequestListener progressListener, File file) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
        this.file = file;
    }

    /**
     * 重写调用实际的请求体的contentType
     *
     * @return MediaType
     */
    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    /**
     * 重写调用实际的请求体的contentLength
     *
     * @return contentLength
     * @throws IOException 异常
     */
    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    /**
     * 重写进行写入
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
        // Progress totals use the file's own length, not contentLength().
        long fileSize = randomAccessFile.length();

        byte[] buffer = new byte[1024 * 1];
        int read;
        long bytesWritten = 0;

        try {
            // Each chunk of up to 1024 bytes is written and then reported. A 2500-byte file gives
            // callbacks at 1024, 2048 and 2500, with done true only on the last one; an empty file
            // gives none.
            while ((read = randomAccessFile.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                bytesWritten += read;
                if (progressListener != null) {
                    progressListener.onRequestProgress(bytesWritten, fileSize, bytesWritten == fileSize);
                }
            }
        } catch (Exception e) {
            // A write failure is logged and rethrown, so the caller sees the upload fail.
            Log.e("TAG", "上传中断");
            throw e;
        } finally {
            randomAccessFile.getFilePointer();
            // Closing in finally releases the file after both a successful and a failed write, and
            // each writeTo call opens the file again.
            randomAccessFile.close();
            Log.e("TAG", "流关闭");
        }
    }

    public static final int UPDATE = 1;

    /**
     * 回调接口
     */
    public interface ProgressRequestListener {
        void onRequestProgress(long bytesWritten, long contentLength, boolean done);
    }
}
