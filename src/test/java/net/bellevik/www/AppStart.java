/*
 * Drives the app under Robolectric from its launcher activity to MainActivity. It resolves the
 * launcher entry through the package manager, then opens each activity the app starts, clicking 同意
 * in any showing dialog along the way. Once MainActivity's texts stop changing, it prints the
 * visible texts and the selected bottom tab and draws the decor view into a PNG. layOut forces the
 * fixed size used for that drawing.
 */
package net.bellevik.www;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test; surefire's default includes skip it): starts the replacement server, launches the
 * app through the launcher activity its manifest declares, lets the splash pass, accepts the agreement, lands on the
 * main screen, prints what it shows and writes target/app-start.png.
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h534dp-hdpi")
public class AppStart {
    /**
     * WIDTH is the configured 320dp at hdpi density 1.5: 320 × 1.5 = 480.
     */
    private static final int WIDTH = 480;
    private static final int HEIGHT = 800;

    @Test
    public void start() throws Exception {
        System.out.println("[app] replacement server on " + TestSupport.server().baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // Limiting the intent to the app's package makes resolveActivity return its launcher
        // activity; the class name is then set explicitly so open can load the class by name.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(app.getPackageName(), info.activityInfo.name);
        Activity activity = open(launcher);
        // Each pass first answers the latest showing dialog, since that click may be what starts
        // the next activity.
        while (!activity.getClass().getSimpleName().equals("MainActivity")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("[app] dialog: " + texts(dialog.getWindow().getDecorView()));
                click(dialog.getWindow().getDecorView(), "同意");
            }
            activity = open(next(app));
        }
        settle(activity);
        View decor = activity.getWindow().getDecorView();
        System.out.println("[app] screen: " + activity.getClass().getSimpleName());
        for (String text : texts(decor)) {
            System.out.println("[app]   " + text);
        }
        ViewGroup bar = activity.findViewById(R.id.ll_bottom);
        // tab counts only visible items, so the printed index is the position among tabs a user
        // sees. Each item must hold an ImageView and then a TextView.
        for (int i = 0, tab = 0; i < bar.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) bar.getChildAt(i);
            if (item.getVisibility() == View.VISIBLE) {
                if (((ImageView) item.getChildAt(0)).isSelected()) {
                    System.out.println("[app] selected tab: " + tab + " " + ((TextView) item.getChildAt(1)).getText());
                }
                tab++;
            }
        }
        // The bitmap has the same size layOut gave the decor view in settle, so the whole screen
        // fits.
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[app] picture: " + png.getAbsolutePath());
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        System.out.println("[app] start " + intent.getComponent().getShortClassName());
        // setup runs create, start, postCreate, resume and visible, so the activity is on screen
        // when returned.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Lets the clock run (as on a phone) until the app starts its next activity. */
    private static Intent next(Application app) throws InterruptedException {
        // At most 300 rounds of 100ms simulated time, about 30 seconds on the app's clock, before
        // giving up.
        for (int i = 0; i < 300; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives background threads, such as HTTP calls to the replacement
            // server, time to post results to the main looper.
            Thread.sleep(30);
        }
        throw new IllegalStateException("no next screen");
    }

    /** Waits until the screen's texts stop changing (its HTTP calls and images done). */
    private static void settle(Activity activity) throws InterruptedException {
        String last = "";
        // Stops after 15 rounds in a row with identical text, or after 300 rounds in total,
        // whichever comes first.
        for (int same = 0, i = 0; same < 15 && i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            // Measuring and laying out each round keeps visibility and on-screen rectangles
            // current for collect.
            layOut(activity.getWindow().getDecorView());
            String now = texts(activity.getWindow().getDecorView()).toString();
            same = now.equals(last) ? same + 1 : 0;
            last = now;
        }
    }

    private static void layOut(View decor) {
        decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, WIDTH, HEIGHT);
    }

    /** The texts a user sees: shown text views inside the screen. */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view counts only if it and every ancestor are shown and part of it is on screen; a
        // hidden group skips its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void click(View view, String text) {
        // Clicks every text view whose text matches exactly, not just the first.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
