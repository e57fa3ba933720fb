/*
 * fetchUrls has to finish first: on a new thread it reads a JSON object from the service's urls
 * path and stores the query, check and status addresses in fields that the fetch methods read
 * later. Each fetch starts its own thread, GETs one address and posts the trimmed body, or null,
 * to the main looper. When fetchUrls fails its listener is never called. A fetch made before the
 * addresses arrive finds a null address and reports null.
 */
package com.ixdarex.haochuan.jxtv.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixdarex.haochuan.jxtv.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the box's local HTTP service (its address is the local_service_url setting).
 * fetchUrls asks the service where the three values are; each fetch then reads one value and
 * hands it to the listener on the main thread, or null when it could not be read.
 */
public class LocalHttpRequest {
    private static final String TAG = "LocalHttpRequest";
    /**
     * Bound to the main looper, so both listeners run on the UI thread whatever thread the caller
     * used.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The three addresses stay null until fetchUrls stores them, and stay null for any key the
     * service's JSON lacks.
     */
    private String queryUrl;
    private String checkUrl;
    private String statusUrl;

    public interface GetUrlsListener {
        void onUrlsReady();
    }

    public interface ResultListener {
        void onResult(String data);
    }

    public void fetchUrls(final Context context, final GetUrlsListener listener) {
        // The setting is joined to "urls" with no separator, so it has to end in "/" for this to
        // name the urls path.
        final String serviceUrl = context.getString(R.string.local_service_url) + "urls";
        new Thread() {
            public void run() {
                String body = get(serviceUrl);
                // On a failed request the method returns without calling the listener at all.
                if (body == null) return;
                try {
                    JSONObject urls = new JSONObject(body);
                    // optString with a null fallback keeps a missing key as null, which fetch
                    // later turns into a null result without any request.
                    queryUrl = urls.optString("query", null);
                    checkUrl = urls.optString("check", null);
                    statusUrl = urls.optString("status", null);
                } catch (Exception e) {
                    Log.e(TAG, "fetchUrls: " + e);
                    return;
                }
                // Posted only after all three fields are set, so a fetch started from onUrlsReady
                // sees them.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUrlsReady();
                    }
                });
            }
        }.start();
    }

    /* 设备id */
    public void fetchQueryResult(Context context, ResultListener listener) {
        fetch(queryUrl, listener);
    }

    /* token */
    public void fetchCheckResult(Context context, ResultListener listener) {
        fetch(checkUrl, listener);
    }

    /* 手机号 */
    public void fetchStatusResult(Context context, ResultListener listener) {
        fetch(statusUrl, listener);
    }

    private void fetch(final String url, final ResultListener listener) {
        new Thread() {
            public void run() {
                // A null address skips the network and reports null, the same value as a failed
                // request.
                final String value = url == null ? null : get(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(value);
                    }
                });
            }
        }.start();
    }

    private String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Any status but 200, such as 404, is treated like a network failure and gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            in.close();
            // The body is decoded as UTF-8 and trimmed, so a trailing newline from the service is
            // not part of the value.
            return out.toString("UTF-8").trim();
        } catch (IOException e) {
            Log.e(TAG, "get " + url + ": " + e);
            return null;
        } finally {
            // Runs on every path, the early return for a non-200 status included.
            if (connection != null) connection.disconnect();
        }
    }
}
