/*
 * Each request gets its own new thread. doPostRequestByUrl starts the thread, call serializes the
 * map with Gson, and post sends it over HttpURLConnection and returns the raw reply text. call
 * then turns the parsed reply into one Runnable, which a main-looper Handler runs. The only shared
 * state is the static Gson and the LanriFenTask singleton, which supplies the debug flag for
 * logging and the optional config header.
 */
package com.lanrifen.ecpaysdk.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.io.StreamUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrifen.ecpaysdk.utils.LanriFenTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Posts a map as JSON to the payment platform and hands the {"code","message","data"} reply to a
 * GenericsCallback on the main thread.
 */
public class NetRequestComm {

    private static final String TAG = "NetRequestComm";
    private static final String NET_ERROR = "网络连接失败，请稍后重试";
    /**
     * Milliseconds, applied separately to connecting and to reading, so a stalled server ends in
     * onError after about 15 s per phase.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Gson is thread-safe, so this one instance serves every request thread at once.
     */
    private static final Gson GSON = new Gson();

    /**
     * Code "0" with data: onResponse with data parsed to T; code "0" without data:
     * onError(code, "data_null"); other codes: onError(code, message); network or parse failure:
     * onError("-1", NET_ERROR).
     */
    public static <T> void doPostRequestByUrl(final String url, final Map map, final GenericsCallback<T> callback) {
        // Network I/O must stay off the main thread on Android, so the work runs here and only the
        // chosen callback is posted back to the main looper.
        new Thread(() -> {
            Runnable result = call(url, map, callback);
            new Handler(Looper.getMainLooper()).post(result);
        }, TAG).start();
    }

    /** Runs the request and returns the callback call to make on the main thread. */
    private static <T> Runnable call(String url, Map map, final GenericsCallback<T> callback) {
        try {
            // A null map is sent as "{}". A reply that is malformed or not a JSON object throws,
            // and the catch reports it as a network error.
            JsonObject reply = JsonParser.parseString(post(url, GSON.toJson(map == null ? new TreeMap() : map)))
                    .getAsJsonObject();
            final String code = text(reply.get("code"));
            final String message = text(reply.get("message"));
            JsonElement data = reply.get("data");
            // A reply without a code is handled like a broken response: it reaches the catch and
            // is reported as "-1".
            if (code == null) {
                throw new IllegalStateException("no code in reply");
            }
            if (!"0".equals(code)) {
                return () -> callback.onError(code, message);
            }
            if (data == null || data.isJsonNull()) {
                return () -> callback.onError(code, "data_null");
            }
            // mType, resolved by GenericsCallback, chooses the target class. Parsing happens on
            // this background thread, and a shape mismatch throws into the catch.
            final T value = GSON.fromJson(data, callback.mType);
            return () -> callback.onResponse(code, message, value);
        } catch (Exception e) {
            if (LanriFenTask.getInstance().isDebug()) {
                Log.w(TAG, "request failed: " + url, e);
            }
            // Any exception caught here ends as code "-1" with the fixed message; the real cause
            // appears only in the debug log.
            return () -> callback.onError("-1", NET_ERROR);
        }
    }

    private static String post(String url, String body) throws IOException {
        LanriFenTask task = LanriFenTask.getInstance();
        if (task.isDebug()) {
            Log.d(TAG, "request " + url + " " + body);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            String config = task.getRequestConfig();
            if (!StringUtil.isEmpty(config)) {
                conn.setRequestProperty("X-Request-Config", config);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Content-Length must be the UTF-8 byte count, not the character count: {"a":"你"} is 9
            // characters but 11 bytes.
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            int status = conn.getResponseCode();
            // Error statuses may still carry a {"code","message"} reply.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // getErrorStream can be null when an error status carries no body; that case becomes
            // an IOException and so the generic network error.
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            String reply;
            try (InputStream input = in) {
                reply = new String(StreamUtils.readAll(input), StandardCharsets.UTF_8);
            }
            if (task.isDebug()) {
                Log.d(TAG, "reply " + status + " " + reply);
            }
            return reply;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Returns null for a missing or JSON-null field, the plain text for primitives (a numeric 0
     * becomes "0", so both {"code":0} and {"code":"0"} count as success), and the JSON text for
     * objects or arrays.
     */
    private static String text(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }
}
