package com.dravorio.sdk.utils;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking JSON POSTs; call off the main thread.
 */
public class OkHttpUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Returns the response body, or null when the request fails or the server answers an error.
     */
    public static String syncPostRequest(String url, JSONObject body) {
        try {
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(JSON, body.toString())).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                return response.isSuccessful() ? response.body().string() : null;
            }
        } catch (Exception e) {
            Logger.w("POST " + url + " failed: " + e);
            return null;
        }
    }
}
