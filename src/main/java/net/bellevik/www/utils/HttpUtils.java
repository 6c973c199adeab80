package net.bellevik.www.utils;

import okhttp3.FormBody;

public class HttpUtils {
    /**
     * A new, empty form for each request.
     */
    public static FormBody.Builder getBuild() {
        // Nothing is shared, so the pairs added to one form stay with that request.
        return new FormBody.Builder();
    }
}
