/*
 * Each request gets a new thread that fetches the body with HttpURLConnection and posts exactly
 * one callback through the main handler.
 */
package com.free.base.net;

import android.os.Handler;
import android.os.Looper;

import com.free.base.utils.AssetUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET on a background thread; the callback runs on the main thread.
 */
public class HttpHelper {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onFailure(String message);

        void onSuccess(String body);
    }

    public static void request(final String url, final Callback callback) {
        // One thread per call; nothing limits how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    int code = connection.getResponseCode();
                    // Only 2xx responses read a body; e.g. a 404 leaves body null and ends in
                    // onFailure with "HTTP 404".
                    if (code >= 200 && code < 300) {
                        body = AssetUtils.readText(connection.getInputStream());
                    }
                    // Set on success too, but the callback below reads it only when body is null.
                    error = "HTTP " + code;
                } catch (Exception e) {
                    // Catches timeouts (15 s to connect, 15 s per read), bad URLs and read errors;
                    // the message is the exception's text.
                    error = e.toString();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final String result = body;
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success is judged by the body alone, so a 2xx whose read failed goes to
                        // onFailure with the exception's text.
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(message);
                        }
                    }
                });
            }
        }).start();
    }
}
