/*
 * Wraps one shared OkHttpClient in blocking helpers for GET, POST, PUT and DELETE. Every public
 * method goes through execute, which builds the URL, adds form pairs as query parameters for GET,
 * and attaches a bearer token from ShareUtils when one is stored. It then runs the call
 * synchronously and hands back the body text.
 */
package net.bellevik.www.utils;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls, made on pool threads. Each returns the response body, or null when the
 * request fails or the status is not 2xx.
 */
public class MyOkhttp {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves every call, so connections are pooled and reused. Connect, read and write
     * each get 30 seconds; past that the call throws and execute returns null.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    public static String get(String url) {
        return execute(url, null, "GET", null);
    }

    /**
     * The form pairs go into the query string, since a GET has no body.
     */
    public static String get(String url, FormBody params) {
        return execute(url, params, "GET", null);
    }

    public static String post(String url) {
        // OkHttp rejects POST with a null body, so an empty form is sent instead.
        return execute(url, null, "POST", new FormBody.Builder().build());
    }

    public static String post(String url, FormBody body) {
        return execute(url, null, "POST", body);
    }

    public static String post(String url, String json) {
        return execute(url, null, "POST", RequestBody.create(JSON, json));
    }

    public static String postPublish(String url, JSONObject json) {
        return execute(url, null, "POST", RequestBody.create(JSON, json.toString()));
    }

    public static String put(String url, FormBody body) {
        return execute(url, null, "PUT", body);
    }

    public static String delete(String url, FormBody body) {
        return execute(url, null, "DELETE", body);
    }

    private static String execute(String url, FormBody query, String method, RequestBody body) {
        try {
            // HttpUrl.get throws on a malformed URL, and the catch below turns that into null.
            HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
            if (query != null) {
                for (int i = 0; i < query.size(); i++) {
                    httpUrl.addQueryParameter(query.name(i), query.value(i));
                }
            }
            // GET passes a null body, which OkHttp requires for that method; the other helpers
            // pass a non-null body.
            Request.Builder request = new Request.Builder().url(httpUrl.build()).method(method, body);
            String token = ShareUtils.getToken();
            if (!TextUtils.isEmpty(token)) {
                request.header("Authorization", "Bearer " + token);
            }
            // try-with-resources closes the response so its connection returns to the pool;
            // string() reads the body fully before that close.
            try (Response response = client.newCall(request.build()).execute()) {
                return response.isSuccessful() ? response.body().string() : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
