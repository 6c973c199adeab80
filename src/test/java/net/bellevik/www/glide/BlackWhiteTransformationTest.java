/*
 * Checks BlackWhiteTransformation on a two-pixel bitmap. Each output pixel must stay fully opaque
 * with equal red, green and blue, and the brighter input must give the lighter grey. Native
 * graphics mode is on so that setPixel and getPixel work on real pixel data.
 */
package net.bellevik.www.glide;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlackWhiteTransformationTest {

    @Test
    public void colouredPixelsTurnGrey() {
        Bitmap source = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, Color.RED);
        source.setPixel(1, 0, Color.rgb(30, 200, 90));
        Bitmap result = new BlackWhiteTransformation().transform(new BitmapPoolAdapter(), source, 2, 1);
        for (int x = 0; x < 2; x++) {
            int pixel = result.getPixel(x, 0);
            assertEquals(255, Color.alpha(pixel));
            assertEquals(Color.red(pixel), Color.green(pixel));
            assertEquals(Color.red(pixel), Color.blue(pixel));
        }
        // Pure red must come out between 20 and 120 exclusive. The green-heavy pixel (30, 200, 90)
        // must come out lighter than that.
        int red = Color.red(result.getPixel(0, 0));
        assertTrue(red > 20 && red < 120);
        assertTrue(Color.red(result.getPixel(1, 0)) > red);
    }
}
