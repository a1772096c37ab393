package com.dorlelor.adsdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Follows a click url's redirects until it reaches a store link. It reads each Location header
 * itself, so that no page is loaded; the result comes on the main thread: 0 with the store link,
 * 1 when the chain ends elsewhere or fails, 2 on timeout.
 */
public class WebViewLoader {
    private static final int MAX_REDIRECTS = 10;
    private static WebViewLoader instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoadTask task;

    public interface LoadCallback {
        void onLoadResult(int result, String url);
    }

    public static synchronized WebViewLoader getInstance() {
        if (instance == null) {
            instance = new WebViewLoader();
        }
        return instance;
    }

    public void load(Context context, String url, String userAgent, LoadCallback callback, long timeout) {
        final LoadTask loadTask = new LoadTask(url, userAgent, callback);
        task = loadTask;
        if (timeout > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTask.finish(2, null);
                }
            }, timeout);
        }
        new Thread(loadTask).start();
    }

    public void destroy() {
        if (task != null) {
            task.callback = null;
            task = null;
        }
    }

    private class LoadTask implements Runnable {
        private final String url;
        private final String userAgent;
        private LoadCallback callback;

        LoadTask(String url, String userAgent, LoadCallback callback) {
            this.url = url;
            this.userAgent = userAgent;
            this.callback = callback;
        }

        @Override
        public void run() {
            String link = url;
            try {
                for (int i = 0; i < MAX_REDIRECTS && UrlChecker.isUrl(link) && !UrlChecker.isDirectLink(link); i++) {
                    HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestProperty("User-Agent", userAgent);
                    connection.getResponseCode();
                    String location = connection.getHeaderField("Location");
                    connection.disconnect();
                    if (location == null) {
                        break;
                    }
                    link = URI.create(link).resolve(location).toString();
                }
            } catch (Exception e) {
                link = null;
            }
            final String result = link;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish(UrlChecker.isDirectLink(result) ? 0 : 1, result);
                }
            });
        }

        void finish(int result, String link) {
            LoadCallback current = callback;
            callback = null;
            if (current != null) {
                current.onLoadResult(result, link);
            }
        }
    }
}
