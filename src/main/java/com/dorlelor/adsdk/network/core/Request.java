package com.dorlelor.adsdk.network.core;

import com.dorlelor.adsdk.util.EncodeUtils;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * One request of the SDK's queue (util.NetworkManager). Method 0 is GET, 1 is POST; a POST
 * sends getBody(), which by default is getParams() form-encoded.
 */
public abstract class Request<T> {
    private final int method;
    private final String url;
    private final RequestListeners.ResponseListener<T> listener;
    private final RequestListeners.ErrorListener errorListener;
    private Object tag;
    private RetryPolicy retryPolicy = new RetryPolicy();
    private volatile boolean canceled;

    public Request(int method, String url, RequestListeners.ResponseListener<T> listener,
                   RequestListeners.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public Map<String, String> getHeaders() throws RequestError {
        return Collections.emptyMap();
    }

    protected Map<String, String> getParams() throws RequestError {
        return null;
    }

    public byte[] getBody() throws RequestError {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(EncodeUtils.encode(entry.getKey())).append('=').append(EncodeUtils.encode(entry.getValue()));
        }
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    public abstract T parseResponse(byte[] data) throws RequestError;

    public void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    public void deliverError(RequestError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
