package com.dorlelor.adsdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorlelor.adsdk.network.core.Request;
import com.dorlelor.adsdk.network.core.RequestError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's request queue: a few worker threads run the requests over HttpURLConnection and
 * hand the results to the main thread.
 */
public class NetworkManager {
    private static NetworkManager instance;
    private final ExecutorService workers = Executors.newFixedThreadPool(4);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Request<?>> pending = new ArrayList<>();

    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public <T> Request<T> add(final Request<T> request) {
        synchronized (pending) {
            pending.add(request);
        }
        workers.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
        return request;
    }

    public void cancelAll(Object tag) {
        synchronized (pending) {
            for (Request<?> request : pending) {
                if (tag != null && tag.equals(request.getTag())) {
                    request.cancel();
                }
            }
        }
    }

    private <T> void perform(final Request<T> request) {
        while (!request.isCanceled()) {
            try {
                final T response = request.parseResponse(execute(request));
                finish(request, new Runnable() {
                    @Override
                    public void run() {
                        request.deliverResponse(response);
                    }
                });
                return;
            } catch (final RequestError error) {
                try {
                    request.getRetryPolicy().retry(error);
                } catch (RequestError last) {
                    finish(request, new Runnable() {
                        @Override
                        public void run() {
                            request.deliverError(error);
                        }
                    });
                    return;
                }
            }
        }
        finish(request, null);
    }

    private void finish(final Request<?> request, final Runnable delivery) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    pending.remove(request);
                }
                if (delivery != null && !request.isCanceled()) {
                    delivery.run();
                }
            }
        });
    }

    private byte[] execute(Request<?> request) throws RequestError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            int timeout = request.getRetryPolicy().getCurrentTimeout();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.getMethod() == 1) {
                connection.setRequestMethod("POST");
                byte[] body = request.getBody();
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new RequestError("HTTP " + status + " for " + request.getUrl());
            }
            return readAll(connection.getInputStream());
        } catch (IOException e) {
            throw new RequestError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
