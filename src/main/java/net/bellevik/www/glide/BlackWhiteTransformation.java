/*
 * Turns any bitmap loaded through Glide into a greyscale copy by drawing it through a
 * zero-saturation colour filter. All instances count as equal and write the same fixed key to the
 * disk cache, so Glide can reuse greyscale results across requests.
 */
package net.bellevik.www.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Greyscale, for the "gray" skin.
 */
public class BlackWhiteTransformation extends BitmapTransformation {
    private static final String ID = "net.bellevik.www.glide.BlackWhiteTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Sized from the source, not from outWidth and outHeight, so the output matches the input
        // pixel for pixel.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 reduces each pixel's colour to its luminance and leaves alpha as it is.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(toTransform, 0, 0, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlackWhiteTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // This key must change whenever the output of transform changes. Otherwise stale greyscale
        // images would be served from the disk cache.
        messageDigest.update(ID_BYTES);
    }
}
