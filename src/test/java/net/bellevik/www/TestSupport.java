package net.bellevik.www;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Engine;

import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.utils.ThreadPoolManager;

import newsapi.NewsApiServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.robolectric.Shadows.shadowOf;

/** The replacement server every test runs against, and waiting for the app's pool threads. */
public final class TestSupport {
    private static NewsApiServer server;
    private static Application application;

    private TestSupport() {
    }

    /**
     * Starts the server once and points the app at it (Contast reads newsapi.url when it loads). The first call of a
     * test also gives it what a fresh process has: Contast.tempPath under this test's storage folder, no FileProvider roots
     * cached from an earlier test's folder and no Glide bound to an earlier test's application (these statics outlive
     * a test here).
     */
    public static synchronized NewsApiServer server() {
        if (server == null) {
            try {
                server = NewsApiServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Set only once, right after the server starts. Contast reads the property when it
            // loads, so it must be set before the first test touches the app.
            System.setProperty("newsapi.url", server.baseUrl());
        }
        // Each test gets a new application, so comparing with the last one seen runs this reset
        // once per test, not once per call.
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            Contast.tempPath = Environment.getExternalStorageDirectory() + "/Pictures/BelleVik";
            try {
                // Clearing the map drops the roots cached from an earlier test's folder.
                // FileProvider then builds them again from this test's folder.
                Field cache = FileProvider.class.getDeclaredField("sCache");
                cache.setAccessible(true);
                ((Map<?, ?>) cache.get(null)).clear();
                // dropped, not torn down: an earlier test's late pool-thread callbacks may still load images with it
                Field glide = Glide.class.getDeclaredField("glide");
                glide.setAccessible(true);
                glide.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Runs the main looper until the condition holds, while pool threads finish their HTTP calls. */
    public static void waitUntil(BooleanSupplier condition) {
        // Fixed 15-second deadline, polled every 20 ms. It is checked only after the looper ran
        // and the condition failed, so a condition that is already true never times out.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs what is due on the main looper, including callbacks the pool threads have
            // posted to it.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Waits until the app's pool threads and Glide have no load running or queued and the main looper has run what they
     * posted, twice in a row (a task being handed to a thread is in no count), so that no reply lands in a test's
     * screens after it ends, while Robolectric sets up the next test.
     */
    public static void awaitBackgroundWork() {
        ThreadPoolExecutor pool;
        Map<?, ?> images;
        try {
            pool = (ThreadPoolExecutor) read(ThreadPoolManager.getInstance(), ThreadPoolManager.class, "executor");
            Object glide = read(null, Glide.class, "glide");
            // Glide is null after server() dropped it, until something loads an image. Then there
            // are no image jobs to wait on.
            Object jobs = glide == null ? null : read(read(glide, Glide.class, "engine"), Engine.class, "jobs");
            // The map is read once. A Glide created after this read is not watched.
            images = jobs == null ? Collections.emptyMap() : (Map<?, ?>) read(jobs, jobs.getClass(), "jobs");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The counter sits in an array because the lambda can only capture effectively final
        // locals. Any busy check sets it back to 0, and the wait ends on the second quiet check in
        // a row.
        int[] quiet = {0};
        waitUntil(() -> (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && images.isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle() ? ++quiet[0] : (quiet[0] = 0)) == 2);
    }

    private static Object read(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Logs a phone in through the server's SMS-code login and stores the token as LoginActivity does. */
    public static String logIn(String phone) throws IOException {
        OkHttpClient client = new OkHttpClient();
        String base = server().baseUrl() + "/api/Users/";
        // SendCode must come first, because lastSmsCode reads the code this call made for the
        // phone.
        client.newCall(new Request.Builder().url(base + "SendCode?appId=1")
                .post(new FormBody.Builder().add("mobile", phone).build()).build()).execute().close();
        String body = client.newCall(new Request.Builder().url(base + "RegisterOrLogin?appId=1")
                .post(new FormBody.Builder().add("mobile", phone).add("code", server.lastSmsCode(phone)).build())
                .build()).execute().body().string();
        // The reply must have the shape {"data":{"token":...}}. Any other shape throws here.
        String token = new com.google.gson.JsonParser().parse(body).getAsJsonObject()
                .getAsJsonObject("data").get("token").getAsString();
        // Stored where the app reads its token, so the app's later requests go out as this phone's
        // user.
        ShareUtils.setToken(token);
        return token;
    }
}
