/*
 * Tests the launch screen against the server's launch ad and theme settings. With an ad, the image
 * loads, StartActivity opens once the ad's 3000 ms have run, at once on skip, or right after a tap
 * that also opens the ad's link, and nothing opens after back and destroy. Other tests check the
 * built-in image when there is no ad, which skin each theme name picks, and that images loaded
 * under the gray skin are still centre-cropped and come out grey. tearDown restores the ad and
 * theme because the server outlives each test.
 */
package net.bellevik.www.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.bellevik.www.R;
import net.bellevik.www.TestSupport;
import net.bellevik.www.glide.ImageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import skin.support.utils.SkinPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        // Some tests clear the ad or change the theme, so both are set back to a 3000 ms ad
        // linking article 10019 and the red theme.
        TestSupport.server().setLaunchAd("{\"adurl\":\"" + TestSupport.server().baseUrl() + "/media/ad.png\",\"duration\":3000,"
                + "\"link\":\"" + TestSupport.server().baseUrl() + "/pages/article.html?id=10019\",\"title\":\"亲子阅读周末营招募\"}");
        TestSupport.server().setCurrentTheme("themeRed");
    }

    private static LaunchActivity launchWithAd() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The ad image arrives over HTTP, so launching counts as done only once iv_main has a
        // drawable.
        TestSupport.waitUntil(() -> ((ImageView) activity.findViewById(R.id.iv_main)).getDrawable() != null);
        return activity;
    }

    private static String next(LaunchActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The short class name is relative to the app package, for example
        // ".activity.StartActivity"; null means nothing was started.
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    @Test
    public void adShowsForItsDurationThenStart() {
        LaunchActivity activity = launchWithAd();
        // With the 3000 ms ad, nothing has started at 2900 ms; the last 100 ms reaches the full
        // duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(next(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(".activity.StartActivity", next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipGoesAtOnceAndAdTapOpensItsLink() {
        LaunchActivity skipped = launchWithAd();
        // Skip opens StartActivity without the looper being idled.
        skipped.findViewById(R.id.tv_jump).performClick();
        assertEquals(".activity.StartActivity", next(skipped));
        assertTrue(skipped.isFinishing());

        LaunchActivity tapped = launchWithAd();
        // The tap opens the ad's link in FwWebViewActivity with its title and then StartActivity,
        // which is read second.
        tapped.findViewById(R.id.iv_main).performClick();
        Intent ad = shadowOf(tapped).getNextStartedActivity();
        assertEquals(FwWebViewActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(TestSupport.server().baseUrl() + "/pages/article.html?id=10019", ad.getStringExtra("url"));
        assertEquals("亲子阅读周末营招募", ad.getStringExtra("title"));
        assertEquals(".activity.StartActivity", next(tapped));
        assertTrue(tapped.isFinishing());
        // Five more seconds must start nothing, so the ad's timer no longer opens StartActivity
        // after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(next(tapped));
    }

    @Test
    public void backBeforeTheDelayOpensNothing() {
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        TestSupport.waitUntil(() -> ((ImageView) launch.get().findViewById(R.id.iv_main)).getDrawable() != null);
        // Back and a full destroy come before the delay ends; the five-second idle then shows that
        // nothing posted starts an activity.
        launch.get().onBackPressed();
        launch.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(next(launch.get()));
    }

    @Test
    public void withoutAdTheBuiltInImageShowsForThreeSeconds() {
        // With no ad, the test expects the built-in launch2 background and the same 3000 ms wait.
        TestSupport.server().setLaunchAd(null);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ImageView image = activity.findViewById(R.id.iv_main);
        TestSupport.waitUntil(() -> image.getBackground() != null);
        assertEquals(R.drawable.launch2, shadowOf(image.getBackground()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(next(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(".activity.StartActivity", next(activity));
    }

    @Test
    public void currentThemePicksTheSkin() {
        // Each case follows a different skin, and unknown names or null fall back to red, so a
        // skin left over from the case before would fail the check.
        String[][] cases = {{"themeBlue", "blue"}, {"themeGray", "gray"}, {"themeRed", "red"}, {"themeBlue", "blue"},
                {"themeWhite", "red"}, {"themeGray", "gray"}, {"themeGreen", "red"}, {"themeBlue", "blue"}, {null, "red"}};
        for (String[] c : cases) {
            TestSupport.server().setCurrentTheme(c[0]);
            Robolectric.buildActivity(LaunchActivity.class).setup();
            // The theme comes over HTTP, so the skin name is awaited.
            TestSupport.waitUntil(() -> SkinPreference.getInstance().getSkinName().equals(c[1]));
        }
    }

    private static int loadedPixel(LaunchActivity activity) {
        ImageView view = new ImageView(activity);
        // The placeholder is kept so the wait ends when the loaded image replaces it.
        ImageUtils.loadImage(activity, TestSupport.server().baseUrl() + "/media/red.png", view, 40);
        Drawable placeholder = view.getDrawable();
        TestSupport.waitUntil(() -> view.getDrawable() != placeholder);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Reads the centre pixel of the loaded red.png.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Native graphics make Glide decode and transform real pixels, so sizes and colours can be
     * checked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void grayThemeKeepsTheCentreCrop() {
        TestSupport.server().setCurrentTheme("themeGray");
        LaunchActivity gray = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TestSupport.waitUntil(() -> SkinPreference.getInstance().getSkinName().equals("gray"));
        ImageView sized = new ImageView(gray);
        ImageUtils.loadImage(gray, TestSupport.server().baseUrl() + "/media/red.png", sized, 40);
        // This load's size comes from the 40 argument; the next one's comes from 40×40 layout
        // params, and both must still be cropped under the gray skin.
        assertSquare(sized);
        ImageView fitted = new ImageView(gray);
        fitted.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        ImageUtils.loadImage(gray, TestSupport.server().baseUrl() + "/media/blue.png", fitted);
        assertSquare(fitted);
    }

    /** The 64x48 picture, cropped to the square the view asks for. */
    private static void assertSquare(ImageView view) {
        Drawable placeholder = view.getDrawable();
        TestSupport.waitUntil(() -> view.getDrawable() != placeholder);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // 64×48 scaled by 40/48 becomes about 53×40, and the centre crop trims the width to 40.
        assertEquals(40, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void grayThemeLoadsImagesInGreyscale() {
        LaunchActivity red = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        int colour = loadedPixel(red);
        // Under the default red skin the picture keeps its colour, so red and green differ.
        assertNotEquals(Color.red(colour), Color.green(colour));

        TestSupport.server().setCurrentTheme("themeGray");
        LaunchActivity gray = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TestSupport.waitUntil(() -> SkinPreference.getInstance().getSkinName().equals("gray"));
        int grey = loadedPixel(gray);
        // Under the gray skin all three channels of the centre pixel are equal.
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));
    }
}
