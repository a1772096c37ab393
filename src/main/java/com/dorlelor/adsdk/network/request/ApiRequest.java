package com.dorlelor.adsdk.network.request;

import android.content.Context;

import com.dorlelor.adsdk.network.core.Request;
import com.dorlelor.adsdk.network.core.RequestListeners;

import java.nio.charset.StandardCharsets;

/**
 * A request whose response is read as UTF-8 text.
 */
public class ApiRequest extends Request<String> {

    public ApiRequest(Context context, int method, String url, RequestListeners.ResponseListener<String> listener,
                      RequestListeners.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public String parseResponse(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
